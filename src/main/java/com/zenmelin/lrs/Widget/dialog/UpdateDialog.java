/*
 * Prompts the user to update the app, building its whole view in the constructor from an
 * UpdateResponse.Update. When forceUpdate is set, it hides the cancel button, centres the confirm
 * button and uses the stronger title. onClick handles both buttons. Cancel dismisses, while
 * confirm opens the update link in another app and leaves the dialog showing.
 */
package com.zenmelin.lrs.Widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmelin.lrs.Http.result.UpdateResponse;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.GradientTextView;

public class UpdateDialog extends AppCompatDialog implements View.OnClickListener {

    private UpdateResponse.Update update;
    /**
     * Copied once from forceUpdate in the constructor.
     */
    private final boolean forced;
    TextView titleView;
    TextView contentView;
    GradientTextView cancelButton;
    GradientTextView confirmButton;

    public UpdateDialog(Context context, UpdateResponse.Update update) {
        super(context);
        setContentView(ResourceHelper.getLayoutId("fragment_app_update"));
        this.update = update;
        this.forced = this.update.forceUpdate;
        this.titleView = (TextView) findViewById(ResourceHelper.getViewId("titleView"));
        this.contentView = (TextView) findViewById(ResourceHelper.getViewId("content"));
        this.cancelButton = (GradientTextView) findViewById(ResourceHelper.getViewId("btn_cancel"));
        this.confirmButton = (GradientTextView) findViewById(ResourceHelper.getViewId("btn_sure"));
        this.cancelButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);

        Window window = getWindow();
        if (window != null) {
            // A fully transparent background, so only the layout's own drawing shows.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }

        if (forced) {
            this.cancelButton.setVisibility(View.GONE);
            // Passing 0 clears ALIGN_PARENT_RIGHT, and adding CENTER_HORIZONTAL moves confirm from
            // the right edge to the centre once cancel is hidden. The cast requires the button's
            // parent to be a RelativeLayout.
            RelativeLayout.LayoutParams confirmParams = (RelativeLayout.LayoutParams) this.confirmButton.getLayoutParams();
            confirmParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            confirmParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            this.confirmButton.setLayoutParams(confirmParams);
            this.titleView.setText(ResourceHelper.getString("please_update_app_version"));
        } else {
            this.titleView.setText(ResourceHelper.getString("update_new_verison_title"));
        }
        this.contentView.setText(this.update.description);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are compared by looking them up by name through ResourceHelper, matching how the
        // buttons were found.
        if (id == ResourceHelper.getViewId("btn_cancel")) {
            dismiss();
        } else if (id == ResourceHelper.getViewId("btn_sure")) {
            // Opens update.url with a VIEW intent. Any failure, such as no app to handle the link
            // or a null url, is only printed, and the dialog stays open.
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(update.url);
                intent.setData(content_url);
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
