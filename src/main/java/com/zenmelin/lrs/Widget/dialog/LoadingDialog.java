package com.zenmelin.lrs.Widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.zenmelin.lrs.ResourceHelper;

/**
 * Loading dialog shown while the room enters an action stage; a tap outside does not close it.
 * The back key is handled by DialogHelper.showExitDialog.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity) {
        super(activity);
        // This must come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceHelper.getLayoutId("fragment_processing"));
        TextView text = (TextView) findViewById(ResourceHelper.getViewId("text"));
        // A layout without a "text" view still shows, just without the loading message.
        if (text != null) {
            text.setText(ResourceHelper.getString("loading"));
        }
        setCanceledOnTouchOutside(false);

        // The transparent background lets the layout supply its own frame, as in
        // DialogHelper.showProcessing.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
