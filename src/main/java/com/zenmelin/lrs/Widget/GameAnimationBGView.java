package com.zenmelin.lrs.Widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Room background that fades between day and night. Its drawable (android:src in the layout) is a
 * TransitionDrawable whose first layer is the day picture and second layer the night picture.
 */
public class GameAnimationBGView extends AppCompatImageView {

    /**
     * Fade length in milliseconds, the same for dusk and dawn.
     */
    private static final int TRANSITION_DURATION = 1200;

    /**
     * Starts false, matching the day layer a TransitionDrawable shows first. A first call with
     * false therefore starts no fade.
     */
    private boolean nightMode;

    public GameAnimationBGView(Context context) {
        this(context, null);
    }

    public GameAnimationBGView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameAnimationBGView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only a real change starts a fade, so repeated calls with the same value do nothing. Any other
     * drawable than a TransitionDrawable only updates the flag.
     */
    public void setNightMode(boolean night) {
        if (nightMode != night) {
            nightMode = night;
            Drawable drawable = getDrawable();
            if (drawable instanceof TransitionDrawable) {
                TransitionDrawable transition = (TransitionDrawable) drawable;
                // startTransition fades from the first (day) layer to the second (night) layer.
                // reverseTransition fades back from wherever the drawable stands. The change check
                // above keeps each call paired with the opposite one.
                if (night) {
                    transition.startTransition(TRANSITION_DURATION);
                } else {
                    transition.reverseTransition(TRANSITION_DURATION);
                }
            }
        }
    }
}
