/*
 * Frame layout that, when the animEnable attribute is true, shrinks to 95% while pressed and
 * returns to full size on release or cancel. Each change takes 300 ms on the view's property
 * animator. The attribute is read once in the constructor and defaults to false.
 */
package com.zenmelin.lrs.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.zenmelin.lrs.ResourceHelper;

public class WFFrameLayout extends FrameLayout {
    private boolean animEnable;

    public WFFrameLayout(Context context) {
        this(context, null);
    }

    public WFFrameLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WFFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attrs, ResourceHelper.getStyleableArray("WFFrameLayout"));
            animEnable = typedArray.getBoolean(ResourceHelper.getStyleableId("WFFrameLayout_animEnable"), false);
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled layout, or one without animEnable, goes straight to the normal handling with
        // no scaling.
        if (!animEnable || !isEnabled()) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Cancelling first stops a running release animation, so the shrink starts from
                // the current scale instead of waiting for it to finish.
                animate().cancel();
                animate().scaleX(0.95f).scaleY(0.95f)
                        .setDuration(300)
                        .start();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                animate().cancel();
                animate().scaleX(1.0f).scaleY(1.0f)
                        .setDuration(300)
                        .start();
                break;
            }
        } //switch event action

        // Scaling never consumes the event; super still decides the return value, so clicks and
        // pressed state work as usual.
        return super.onTouchEvent(event);
    }
}
