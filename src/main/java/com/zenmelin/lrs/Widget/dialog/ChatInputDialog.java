/*
 * Full-width chat input sheet anchored to the bottom of the screen, with no background dim and
 * none of the base animations. The send button, or the keyboard's send or enter key, hands the
 * text to a ChatInputListener. Its onSend result decides whether the field is cleared and the
 * sheet dismissed. The listener also hears when the sheet is shown and dismissed, and
 * markClearOnShow defers clearing the field until the next show.
 */
package com.zenmelin.lrs.Widget.dialog;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.util.KeyboardUtil;

/**
 * 输入对话框
 */
public class ChatInputDialog extends BaseDialogFragment {

    public static final String TAG = ChatInputDialog.class.getSimpleName();

    private ChatInputListener listener;
    private EditText inputEditText;
    /**
     * Set by markClearOnShow and cleared in onDialogShown, but only when a listener is set at that
     * moment.
     */
    private boolean clearPending;

    public static ChatInputDialog newInstance() {
        final Bundle args = new Bundle();
        final ChatInputDialog fragment = new ChatInputDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returning null from both animator factories makes the base class skip its animations, so
     * dismiss() closes at once.
     */
    @Override
    protected AnimatorSet createDismissAnimator(View contentView) {
        return null;
    }

    @Override
    protected AnimatorSet createShowAnimator(View contentView) {
        return null;
    }

    @Override
    protected void bindBaseViews(View view) {
        super.bindBaseViews(view);
        // The field and its editor listener are set up here rather than in setupViews, so they are
        // ready as soon as the base views are bound.
        inputEditText = (EditText) view.findViewById(ResourceHelper.getViewId("et_input_content"));
        view.findViewById(ResourceHelper.getViewId("btn_send")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSendClick(view);
            }
        });
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the IME send action and the hardware enter key; the event is null for
                // plain IME actions. The action is consumed even when onSend returns false, which
                // leaves the text in place.
                if ((actionId == EditorInfo.IME_ACTION_SEND ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && listener != null) {
                    if (listener.onSend(v, inputEditText.getText().toString())) {
                        inputEditText.setText("");
                        dismissAllowingStateLoss();
                    }
                    return true;
                }

                return false;
            }
        });

    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        // Runs after the base defaults, so here a touch outside cancels the sheet.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
    }

    @Override
    protected void applyWindowLayout() {
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(ResourceHelper.getColorId("colorTransparent"));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // Spans the full screen width; the height is not set here and keeps the window's own
        // value.
        lp.width = KeyboardUtil.getScreenWidth(context);
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    protected boolean shouldDimBackground() {
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal of the dialog, including cancel by outside touch or back, and
        // passes the field to the listener.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDialogDismissed(inputEditText);
        }
    }

    @Override
    protected void setupViews() {
    }


    @Override
    protected void onDialogShown(DialogInterface dialog, View contentView) {
        super.onDialogShown(dialog, contentView);
        if (listener != null) {
            listener.onDialogShown(inputEditText);
            // Clearing happens after the listener's onDialogShown, and the flag stays set across
            // shows until one happens with a listener present.
            if (clearPending && inputEditText != null){
                inputEditText.setText("");
                clearPending = false;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("fragment_chat_bottom_input");
    }


    @Override
    protected void setupListeners() {
    }

    /**
     * Same contract as the keyboard path: the field is cleared and the sheet closed only when
     * onSend returns true.
     */
    public void onSendClick(View view) {
        if (listener != null) {
            if (listener.onSend(view, inputEditText.getText().toString())) {
                inputEditText.setText("");
                dismissAllowingStateLoss();
            }
        }
    }

    public void setListener(ChatInputListener listener) {
        this.listener = listener;
    }

    /***
     * 标记在显示时，清除输入框内容
     */
    public void markClearOnShow(){
        clearPending = true;
    }
    public interface ChatInputListener {

        void onDialogShown(EditText editText);

        boolean onSend(View view, String msg);

        void onDialogDismissed(EditText inputEditText);
    }
}
