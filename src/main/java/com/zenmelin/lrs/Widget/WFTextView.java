/*
 * Text view that, when the animEnable attribute is true (default false), scales to 95% on press
 * and back to full size on release or cancel. Each change takes 300 ms.
 */
package com.zenmelin.lrs.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zenmelin.lrs.ResourceHelper;

public class WFTextView extends AppCompatTextView {
    private boolean animEnable;

    public WFTextView(Context context) {
        this(context, null);
    }

    public WFTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public WFTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attrs,ResourceHelper.getStyleableArray("WFTextView"));
            animEnable = typedArray.getBoolean(ResourceHelper.getStyleableId("WFTextView_animEnable"), false);
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only animEnable is checked here, so a disabled view still animates when touched.
        if (!animEnable) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Cancelling first lets a new press interrupt a release animation that is still
                // running.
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

        // The event reaches super either way, so its return value and click behavior stay
        // unchanged.
        return super.onTouchEvent(event);
    }
}
