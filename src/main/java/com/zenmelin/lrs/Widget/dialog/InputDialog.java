/*
 * Full-width input bar anchored to the bottom of the screen, with no dim and no animations. A send
 * icon, or the keyboard's send or enter key, passes the text to InputListener.onSend, which clears
 * the field when it returns true but leaves the bar open. A second icon reports to onStartClick,
 * and on show the listener receives the EditText to raise the keyboard. Closing through
 * dismissAllowingStateLoss hides the soft keyboard first.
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

public class InputDialog extends BaseDialogFragment {

    public static final String TAG = InputDialog.class.getSimpleName();

    private InputListener listener;
    private EditText inputEditText;

    public static InputDialog newInstance() {
        final Bundle args = new Bundle();
        final InputDialog fragment = new InputDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returning null from both factories disables the base class's scale-and-fade animations.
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
        inputEditText = (EditText) view.findViewById(ResourceHelper.getViewId("et_input_content"));
        // The input-type icon forwards to onChangeInputType and the send icon to onSendClick; both
        // reach the listener only when one is set.
        view.findViewById(ResourceHelper.getViewId("iv_change_input_type")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChangeInputType(view);
            }
        });
        view.findViewById(ResourceHelper.getViewId("iv_word_send")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSendClick(view);
            }
        });
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        // Runs after the base defaults, so a touch outside cancels the bar.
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
    public void dismissAllowingStateLoss() {
        // The keyboard is hidden immediately, even if the base call defers the dismiss because the
        // fragment is paused.
        KeyboardUtil.hideSoftInput(context, inputEditText);
        super.dismissAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("fragment_bottom_input");
    }

    @Override
    protected void setupViews() {
    }


    @Override
    protected void onDialogShown(DialogInterface dialog, View contentView) {
        super.onDialogShown(dialog, contentView);
        if (listener != null) {
            // Raising the keyboard is left to the listener and happens after the base show
            // handling.
            listener.showEditTextKeyboard(inputEditText);
        }
    }

    public void onChangeInputType(View view) {
        if (listener != null) {
            listener.onStartClick(view);
        }
    }

    @Override
    protected void setupListeners() {
        // setupListeners runs after bindBaseViews in onViewCreated, so inputEditText is already
        // bound here.
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_SEND ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && listener != null) {
                    // A successful send only clears the field; unlike ChatInputDialog, the bar
                    // stays open.
                    if (listener.onSend(v, inputEditText.getText().toString())) {
                        inputEditText.setText("");
                    }
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Mirrors the keyboard path: the field is cleared only when onSend returns true.
     */
    public void onSendClick(View view) {
        if (listener != null) {
            if (listener.onSend(view, inputEditText.getText().toString())) {
                inputEditText.setText("");
            }
        }
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    public interface InputListener {
        void onStartClick(View view);

        void showEditTextKeyboard(EditText editText);

        boolean onSend(View view, String msg);
    }
}
