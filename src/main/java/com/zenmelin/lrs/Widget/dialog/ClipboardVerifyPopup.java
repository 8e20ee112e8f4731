/*
 * Wrap-content popup that, when tapped, reads the clipboard digits through
 * AppUtils.getClipboardDigits, passes a non-empty result to its listener and closes. Because it is
 * focusable and outside-touchable over a transparent background, a tap outside can also close it.
 */
package com.zenmelin.lrs.Widget.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.util.AppUtils;

public class ClipboardVerifyPopup extends PopupWindow {

    private OnCodeSelectedListener listener;

    public ClipboardVerifyPopup(final Context context){
        super(context);
        View rootView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("layout_clipbaord_verify_code"),null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setFocusable(true);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener a tap does nothing and the popup stays open; with one, the
                // popup closes even when the clipboard yields no code.
                if (listener != null){
                    String code = AppUtils.getClipboardDigits(context);
                    if (!TextUtils.isEmpty(code)){
                        listener.onCodeSelected(code);
                    }
                    dismiss();
                }
            }
        });

    }

    public void setOnCodeSelectedListener(OnCodeSelectedListener listener){
        this.listener = listener;
    }

    public interface OnCodeSelectedListener{
        void onCodeSelected(@Nullable String code);
    }

}
