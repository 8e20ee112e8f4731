/*
 * Reveals an image from the top down and then hides itself. Every drawable set on the view is
 * wrapped in a vertical ClipDrawable that starts fully clipped. startReveal drives the clip level
 * with a lazily built ValueAnimator, which shows the view at the start and sets it GONE when the
 * animation ends or is cancelled. Detaching cancels and drops the animator, so the next
 * startReveal rebuilds it.
 */
package com.zenmelin.lrs.Module.game.wolf.base.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;

public class ScratchedView extends AppCompatImageView {
    private ClipDrawable clipDrawable;
    private ValueAnimator revealAnimator;

    public ScratchedView(Context context) {
        super(context);
    }

    public ScratchedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScratchedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // Wrapping here means every drawable passed to setImageDrawable goes through the clip.
        // With Gravity.TOP, the top part stays visible as the level rises.
        clipDrawable = new ClipDrawable(drawable, Gravity.TOP, ClipDrawable.VERTICAL);
        // Level 0 shows nothing, so the image stays hidden until startReveal runs.
        clipDrawable.setLevel(0);
        super.setImageDrawable(clipDrawable);
    }

    public void startReveal(final long duration) {
        // Nothing happens until a drawable has been set through setImageDrawable.
        if (clipDrawable != null) {
            clipDrawable.setLevel(0);
            // The animator is built only once, so the duration given on the first call is kept for
            // later calls until a detach clears it.
            if (revealAnimator == null) {
                revealAnimator = ValueAnimator.ofInt(0, 100).setDuration(duration);
                revealAnimator.setInterpolator(new AccelerateInterpolator());
                revealAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer level = (Integer) animation.getAnimatedValue();
                        // The animator runs from 0 to 100 and ClipDrawable levels run from 0 to
                        // 10000, so each value is scaled by 100. At value 50 the level is 5000 and
                        // the top half is shown.
                        clipDrawable.setLevel(level * 100);
                    }
                });

                revealAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        setVisibility(GONE);
                    }
                });
            }

            // A call made while the reveal is running does not restart it.
            if (!revealAnimator.isRunning()) {
                revealAnimator.start();
            }
        }
    }

    public void startReveal() {
        // 800 ms is the default reveal time.
        startReveal(800L);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (revealAnimator != null && revealAnimator.isRunning()) {
            revealAnimator.cancel();
        }

        if (revealAnimator != null) {
            // Listeners are dropped on detach, and the animator is built again by the next
            // startReveal.
            revealAnimator.removeAllListeners();
            revealAnimator.removeAllUpdateListeners();
            revealAnimator = null;
        }
        super.onDetachedFromWindow();
    }
}
