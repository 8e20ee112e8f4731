/*
 * Collects an ID in a dialog with a text field and two buttons, and hands the text to an
 * InputCallback. The base CountdownDialog calls getLayoutId, initViews and initListeners, so the
 * views exist before listeners attach to them. When the dialog shows, the soft keyboard is raised
 * on the field after a short delay, and the window width is set to a fraction of the screen. A
 * confirm tap reports non-empty text and leaves the dialog open; any other handled click closes
 * it.
 */
package com.zenmelin.lrs.Module.friend;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.dialog.CountdownDialog;
import com.zenmelin.wolf.common.util.KeyboardUtil;
import com.zenmelin.wolf.common.util.ToastUtils;

public class InputFriendIdDialog extends CountdownDialog implements View.OnClickListener{

    private EditText inputView;

    private TextView sureButton;

    private TextView cancelButton;

    public interface InputCallback {

        void onInput(String inputContent);
    }

    private InputCallback listener;

    /**
     * Bound to the main looper, so the delayed keyboard request runs on the UI thread whatever
     * thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setListener(InputCallback listener) {
        this.listener = listener;
    }

    public InputFriendIdDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("dialog_add_friends");
    }

    @Override
    protected void initViews(View dialogView) {

        inputView = findViewById(ResourceHelper.getViewId("et_input_content"));
        sureButton = findViewById(ResourceHelper.getViewId("btn_sure"));
        cancelButton = findViewById(ResourceHelper.getViewId("btn_cancel"));

    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        super.onShow(dialogInterface);
        // The keyboard request runs 300 ms after onShow, not inside this call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showSoftInput(getContext(), inputView);
            }
        }, 300);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void applyWindowStyle(Dialog dialog, Window window) {
        super.applyWindowStyle(dialog, window);

        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is 77% of the screen width; for example, a 1080-pixel-wide screen gives (int)(1080
        // * 0.77f) = 831 pixels, and the height keeps what the base style set.
        lp.width = (int)(KeyboardUtil.getScreenWidth(getContext()) * 0.77f);

        window.setAttributes(lp);
        setCancelable(true);
    }

    @Override
    protected void initListeners() {
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // View IDs come from a name lookup at runtime rather than constants, so they are compared
        // with if/else instead of a switch.
        if (id == ResourceHelper.getViewId("btn_sure")) {
            // With no listener set, a confirm tap does nothing, and not even the empty-text toast
            // appears.
            if (listener != null) {
                if (TextUtils.isEmpty(inputView.getText())) {
                    ToastUtils.show(null, ResourceHelper.getString("input_id_hint"));
                } else {
                    listener.onInput(inputView.getText().toString());
                }
            }
        } else {
            // Only the confirm and cancel buttons get this listener, so this branch is the cancel
            // button.
            dismiss();
        }
    }

}
