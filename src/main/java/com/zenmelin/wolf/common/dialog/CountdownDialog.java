/*
 * Base dialog that inflates a subclass layout, blocks cancelling by default, and can close itself
 * when a countdown ends. The dialog listens to its own show, dismiss and cancel events: showing
 * starts the timer and applies the window style, and dismissing stops the timer. Subclasses supply
 * the layout and the three init hooks, which onCreate calls in a fixed order.
 */
package com.zenmelin.wolf.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenmelin.wolf.common.R;
import com.zenmelin.wolf.common.util.KeyboardUtil;

import java.lang.ref.WeakReference;

/**
 * 带倒计时的dialog
 */

public abstract class CountdownDialog extends AppCompatDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    private View contentView;

    private DismissTimer timer;

    public CountdownDialog(Context context) {
        this(context, 0);
    }

    public CountdownDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        contentView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        setContentView(contentView);

        setCanceledOnTouchOutside(false);// 点击不会消失
        setCancelable(false);// 一律不能使用返回键取消

        // Views are bound before data is loaded and listeners are attached last, so initData can
        // rely on views set up in initViews.
        initViews(contentView);
        initData();
        initListeners();

        // Registers the dialog as its own listener; a subclass that calls these setters again
        // replaces these handlers and loses the timer start and stop.
        setOnDismissListener(this);
        setOnShowListener(this);
        setOnCancelListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The timer only runs once the dialog is shown, so startCountdown must be called before
        // show for that showing to be timed; each show restarts the full duration.
        if (timer != null) {
            timer.start();
        }

        final Window window = getWindow();
        if (window != null) {
            applyWindowStyle(this, window);
        }
    }

    /**
     * Left empty because cancel also dismisses the dialog, so onDismiss still stops the timer.
     */
    @Override
    public void onCancel(DialogInterface dialog) {}

    /**
     * 设置倒计时, 显示时开始计时, 结束后自动关闭
     * @param seconds 倒计时秒数
     */
    public void startCountdown(long seconds) {
        // A previous timer is cancelled before it is replaced, so only the newest countdown from
        // this method can dismiss the dialog.
        if (timer != null) {
            timer.cancel();
        }
        timer = new DismissTimer(this, seconds);
    }

    protected void applyWindowStyle(Dialog dialog, Window window) {
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setWindowAnimations(R.style.CompatDialogStyle);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * The look of the game's framed dialogs: the common frame as window background, 76% of the
     * screen wide.
     */
    protected void applyFramedStyle(Window window) {
        window.setBackgroundDrawableResource(R.drawable.ui_scale_commonbg_06);
        WindowManager.LayoutParams params = window.getAttributes();
        // On a screen 1080 pixels wide this is 1080 × 0.76 = 820.8, truncated to 820.
        params.width = (int) (KeyboardUtil.getScreenWidth(getContext()) * 0.76F);
        window.setAttributes(params);
    }

    /**
     * The identity cards' timing: a card given its seconds stays up that long and can't be closed;
     * without them it shows for 20 seconds and can be closed.
     */
    protected void startCardCountdown(int seconds) {
        // A count of zero or less falls back to the 20-second variant that can be closed.
        if (seconds > 0) {
            startCountdown(seconds);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        } else {
            startCountdown(20L);
            setCanceledOnTouchOutside(true);
            setCancelable(true);
        }
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initViews(View rootView);

    protected abstract void initData();

    protected abstract void initListeners();

    private static class DismissTimer extends CountDownTimer {

        /**
         * Weak, so a pending timer does not keep a closed dialog and its context from being
         * garbage-collected.
         */
        private WeakReference<Dialog> dialogRef;

        private DismissTimer(Dialog dialog, long seconds) {
            // Seconds become milliseconds with a one-second tick; 20 seconds gives 20000 ms.
            super(seconds * 1000, 1000);

            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Do nothing
        }

        @Override
        public void onFinish() {
            Dialog dialog = dialogRef.get();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
