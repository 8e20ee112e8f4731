/*
 * A text view used as a press-to-talk button. Once it has a top compound drawable, it reports
 * press, release and move to a TouchEventCallback and draws that drawable vertically centered.
 * Without a top drawable, it handles touches as a normal text view.
 */
package com.zenmelin.lrs.Module.game.wolf.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** 语音按钮 */
public class VoiceImageButton extends AppCompatTextView {

    private long lastClickTime = 0;
    /**
     * The minimum gap, in milliseconds, between two accepted presses.
     */
    int debounceInterval = 1000; // 1 second

    public VoiceImageButton(Context context) {
        super(context);
    }

    public VoiceImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        // Index 1 of the compound drawables is the top one, and its presence switches the view
        // into callback mode.
        if (getCompoundDrawables()[1] == null) {
            consumed = super.onTouchEvent(event);
        } else {
            long curTime = System.currentTimeMillis();
            // A DOWN is accepted only if more than debounceInterval has passed since the last
            // accepted one. With presses at 0, 800 and 1200 ms, the second is refused. A refused
            // DOWN returns false, so the view gets no further events of that gesture and no
            // release is reported for it.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                //按下
                // 每次点击时比较本次与上次点击的时间差
                if (curTime - lastClickTime > debounceInterval) {
                    // 重置上次点击时间
                    lastClickTime = curTime;
                    if (touchCallback != null) {
                        touchCallback.onPress(this);
                    }
                    consumed = true;
                } else {
                    consumed = false;
                }
            } else {
                // CANCEL is treated as a release, so the callback sees an end even when the
                // gesture is taken away.
                if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                    if (touchCallback != null) {
                        touchCallback.onRelease(this);
                    }
                    consumed = true;
                } else {
                    //移动
                    if (touchCallback != null) {
                        touchCallback.onMove(this);
                    }
                    consumed = false;
                }
            }
        }
        return consumed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getCompoundDrawables()[1];
        if (drawable != null) {
            // Shifts the canvas down by half the spare height so the top drawable sits centered.
            // For a 100 px view with a 20 px drawable, the shift is 40 px.
            canvas.translate(0, (getHeight() - drawable.getIntrinsicHeight()) / 2);
        }
        super.onDraw(canvas);
    }

    public TouchEventCallback touchCallback;

    public void setOnTouchEventCallback(TouchEventCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    public interface TouchEventCallback {
        void onPress(View view);
        void onRelease(View view);
        void onMove(View view);
    }
}
