/*
 * Inflates a layout whose image plays a frame animation. Start and stop check isRunning, so
 * repeated calls change nothing, and detaching from the window stops the animation.
 */
package com.zenmelin.lrs.Module.game.wolf.video;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenmelin.lrs.ResourceHelper;

public class WeakNetworkView extends ConstraintLayout {

    private final ImageView icon;
    private final AnimationDrawable animation;

    public WeakNetworkView(Context context) {
        this(context, null);
    }

    public WeakNetworkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, ResourceHelper.getLayoutId("layout_weak_network"), this);
        icon = findViewById(ResourceHelper.getViewId("image"));
        // The image's drawable must be an AnimationDrawable, or this cast fails during
        // construction.
        animation = (AnimationDrawable) icon.getDrawable();
    }

    public void startAnimation() {
        if (!animation.isRunning()) {
            animation.start();
        }
    }

    public void stopAnimation() {
        if (animation.isRunning()) {
            animation.stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animation before detaching, so it does not keep running for a view that is off
        // screen.
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
