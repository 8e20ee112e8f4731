/*
 * Confirmation dialog built on CountdownDialog, showing an optional title, a scrollable message,
 * and sure and cancel buttons whose labels decide which buttons appear. Text and title color are
 * fixed at construction, either directly or through Builder. The overridden initViews and
 * initListeners lay out the views and send button clicks to onSureClick and onCancelClick, which
 * look up listeners held both weakly and strongly. When no cancel listener has been set, initViews
 * installs one that dismisses the dialog.
 */
package com.zenmelin.lrs.Widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.GradientTextView;
import com.zenmelin.lrs.Widget.WFTextView;
import com.zenmelin.wolf.common.dialog.CountdownDialog;
import com.zenmelin.wolf.common.util.KeyboardUtil;

import java.lang.ref.WeakReference;

public class ConfirmDialog extends CountdownDialog {

    private String cancelText;
    private String messageText;
    private String sureText;
    private String titleText;
    /**
     * Listeners are held through weak references and are also kept strongly below, so they stay
     * reachable for the life of the dialog.
     */
    private WeakReference<OnClickListener> cancelListener, sureListener;
    private OnClickListener heldCancelListener, heldSureListener;
    private WFTextView cancelButton;
    private TextView descView;
    private WFTextView sureButton;
    /**
     * Applied to the title only when greater than zero; otherwise the layout's own text color
     * stays.
     */
    private int titleColor;
    private GradientTextView titleView;

    public ConfirmDialog(Context context, String titleText, String messageText, String sureText, String cancelText, int titleColor) {
        super(context);
        this.titleText = titleText;
        this.messageText = messageText;
        this.sureText = sureText;
        this.cancelText = cancelText;
        this.titleColor = titleColor;
    }

    public static ConfirmDialog newInstance(Context context, String titleText, String messageText, String sureText, String cancelText, int titleColor) {
        return new ConfirmDialog(context, titleText, messageText, sureText, cancelText, titleColor);
    }

    @Override
    protected void applyWindowStyle(Dialog dialog, Window window) {
        super.applyWindowStyle(dialog, window);
        // The background is resolved by resource name, and the width is 76% of the screen: on a
        // 1080 px wide screen, (int)(1080 × 0.76) = 820.
        window.setBackgroundDrawableResource(ResourceHelper.getDrawableId("ui_scale_commonbg_06"));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int)(KeyboardUtil.getScreenWidth(getContext()) * 0.76F);
        window.setAttributes(params);
        // Back and outside touches do not close this dialog, so it closes only through a button
        // listener.
        dialog.setCancelable(false);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews(View view) {
        titleView =view.findViewById(ResourceHelper.getViewId("title"));
        descView = view.findViewById(ResourceHelper.getViewId("desc"));
        sureButton = view.findViewById(ResourceHelper.getViewId("btn_sure"));
        cancelButton = view.findViewById(ResourceHelper.getViewId("btn_cancel"));



        // Lets a long message scroll inside the description view.
        descView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // A null or empty title hides the title view entirely.
        if (TextUtils.isEmpty(titleText)){
            titleView.setVisibility(View.GONE);
        }else {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        }
        if (titleColor > 0){
            titleView.setTextColor(titleColor);
        }

        if (TextUtils.isEmpty(messageText)){
            // A null or empty message is replaced by a fixed placeholder string.
            messageText = "提示框文字";
        }
        descView.setText(messageText);
        // The check runs while the views are built, not in the constructor, so the exception
        // surfaces when the dialog's view is created.
        if (TextUtils.isEmpty(sureText) && TextUtils.isEmpty(cancelText)){
            throw new IllegalArgumentException("不能两个按钮都不设置");
        }
        cancelButton.setText(cancelText);
        sureButton.setText(sureText);
        // With one label empty, the other button is shown alone and centered by changing its
        // gravity. That cast requires the button's parent to be a FrameLayout.
        if (TextUtils.isEmpty(sureText)){
            sureButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cancelButton.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            cancelButton.setLayoutParams(params);
        }else if (TextUtils.isEmpty(cancelText)){
            cancelButton.setVisibility(View.GONE);
            sureButton.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sureButton.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            sureButton.setLayoutParams(params);
        }else{
            cancelButton.setVisibility(View.VISIBLE);
            sureButton.setVisibility(View.VISIBLE);
        }

        // Without an explicit cancel listener, cancel dismisses the dialog; the default is
        // kept strongly so it stays reachable.
        if (cancelListener == null){
            heldCancelListener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            cancelListener = new WeakReference<OnClickListener>(heldCancelListener);
        }
    }

    /**
     * Passing null still creates a non-null reference whose get() is null, so initViews installs
     * no default and a cancel click does nothing.
     */
    public void setCancelListener(OnClickListener listener){
        heldCancelListener = listener;
        cancelListener = new WeakReference<OnClickListener>(listener);
    }
    /**
     * If this is never called, sureListener stays null and a sure click does nothing.
     */
    public void setSureListener(OnClickListener listener){
        heldSureListener = listener;
        this.sureListener = new WeakReference<OnClickListener>(listener);
    }

    @Override
    protected void initListeners() {
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSureClick();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelClick();
            }
        });
    }

    /**
     * Calls show() and returns the dialog for chaining.
     */
    public ConfirmDialog showOn(Activity activity, String tag){
        show();
        return this;
    }
    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("dialog_common_base");
    }

    /**
     * Both buttons pass 0 as the which argument, so a listener shared by the two buttons cannot
     * tell them apart by that value.
     */
    public void onSureClick(){
        if (sureListener != null && sureListener.get() != null){
            sureListener.get().onClick(ConfirmDialog.this, 0);
        }
    }

    public void onCancelClick() {
        if (null != cancelListener && cancelListener.get() != null) {
            cancelListener.get().onClick(ConfirmDialog.this, 0);
        }
    }

    /**
     * Collects texts and listeners, keeping each listener both strongly and weakly, and hands
     * everything to a new ConfirmDialog in build.
     */
    public static class Builder{
        private String titleText;
        private String messageText;

        private String sureText;
        private String cancelText;
        private int titleColor;
        private WeakReference<OnClickListener> sureListener;
        private WeakReference<OnClickListener> cancelListener;
        private OnClickListener heldSureListener;
        private OnClickListener heldCancelListener;

        public Builder setTitle(String text){
            this.titleText = text;
            return this;
        }
        public Builder setMessage(String message){
            this.messageText = message;
            return this;
        }

        public Builder setSureButton(String text, OnClickListener listener){
            this.sureText = text;
            heldSureListener = listener;
            sureListener = new WeakReference<OnClickListener>(listener);
            return this;
        }
        public Builder setCancelButton(String text, OnClickListener listener){
            this.cancelText = text;
            heldCancelListener = listener;
            cancelListener = new WeakReference<OnClickListener>(listener);
            return this;
        }

        /**
         * Listeners are passed on only when their setters were called. Without a cancel listener,
         * the dialog falls back to its dismissing default.
         */
        public ConfirmDialog build(Context context){
            ConfirmDialog dialog = ConfirmDialog.newInstance(context, titleText, messageText, sureText, cancelText, titleColor);
            if (cancelListener != null) {
                // The builder's own weak reference is unwrapped here; the builder also keeps the
                // listener strongly, so it is still present.
                dialog.setCancelListener(cancelListener.get());
            }
            if (sureListener != null) {
                dialog.setSureListener(sureListener.get());
            }
            return dialog;
        }

    }


}
