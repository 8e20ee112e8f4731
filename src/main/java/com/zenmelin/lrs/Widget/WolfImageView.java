/*
 * Image view that can measure itself square, can wrap its drawable with a red-dot badge that
 * setShowDot turns on and off, and can shrink to 95% while pressed. Three boolean attributes, all
 * false by default, switch these features on. Hiding the view sends it a synthetic cancel event,
 * so a press cut short by hiding still runs the release animation back to full size.
 */
package com.zenmelin.lrs.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenmelin.lrs.ResourceHelper;

public class WolfImageView extends AppCompatImageView {
    private boolean square;
    private boolean shouldShowDot;
    /**
     * Set once the constructor has wrapped the layout's drawable; while false, setImageDrawable
     * wraps every drawable it receives.
     */
    private boolean dotAdded;
    private boolean animEnable;

    public WolfImageView(Context context) {
        this(context,null);
    }

    public WolfImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WolfImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attrs, ResourceHelper.getStyleableArray("WolfImageView"));
            square = typedArray.getBoolean(ResourceHelper.getStyleableId("WolfImageView_square"), false);
            shouldShowDot = typedArray.getBoolean(ResourceHelper.getStyleableId("WolfImageView_shouldShowDot"), false);
            animEnable = typedArray.getBoolean(ResourceHelper.getStyleableId("WolfImageView_animEnable"), false);

            // dotAdded is set before setImageDrawable is called, so the override does not wrap the
            // already wrapped drawable a second time; only a drawable given by the layout is
            // wrapped here.
            if (shouldShowDot && getDrawable() != null && !dotAdded) {
                dotAdded = true;
                int radius = ResourceHelper.getDimenId("red_dot_radius");
                setImageDrawable(BadgeDrawable.create(context, radius, getDrawable()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // After the constructor has wrapped a layout drawable, dotAdded stays true and later
        // drawables are set without a badge.
        if (shouldShowDot && !dotAdded) {
            int radius = ResourceHelper.getDimenId("red_dot_radius");
            drawable = BadgeDrawable.create(getContext(), radius, drawable);
        }

        super.setImageDrawable(drawable);
    }

    public void setShowDot(boolean show) {
        // Does nothing unless the current drawable is a badge, e.g. when shouldShowDot is off.
        if (getDrawable() instanceof BadgeDrawable) {
            if (show) {
                ((BadgeDrawable) getDrawable()).show();
            } else {
                ((BadgeDrawable) getDrawable()).hide();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!square) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Both sides take the width spec's size whatever its mode, e.g. a 120 px width gives 120 x
        // 120.
        int maxsize = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(maxsize, maxsize);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The synthetic ACTION_CANCEL reaches onTouchEvent, which restores scale 1 when animation
        // is on and lets super end any pressed state.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_CANCEL,
                    getLeft() + 5f, getTop() + 5f,
                    0);

            dispatchTouchEvent(motionEvent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!animEnable) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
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

        // Scaling never consumes the event; super still handles clicks and returns the result.
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
    }
}
