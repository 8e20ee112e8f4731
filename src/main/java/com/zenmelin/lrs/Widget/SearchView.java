/*
 * Draws the image offset from centre by a point on a small circle, with its measured size grown by
 * insert pixels to make room. onSizeChanged rebuilds the circle path centred in the view and
 * stores its start point in position. onDraw moves the canvas by that point's offset from the
 * centre, and resetAnimation cancels any running animator and puts position back at the start
 * point.
 */
package com.zenmelin.lrs.Widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zenmelin.lrs.ResourceHelper;

@SuppressWarnings("unused")
public class SearchView extends AppCompatImageView {
    /**
     * The extra pixels added to each dimension, 20 by default, which are also the diameter of the
     * circle the image moves along.
     */
    private int insert;
    private Path path;
    private PathMeasure pathMeasure;
    private ValueAnimator animator;

    /**
     * Holds the current x and y on the circle. onSizeChanged, resetAnimation and onDraw all share
     * it.
     */
    private float[] position = new float[2];

    public SearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs,
                ResourceHelper.getStyleableArray("SearchView"));
        insert = ta.getDimensionPixelSize(ResourceHelper.getStyleableId("SearchView_insert"), 20);
        ta.recycle();

        path = new Path();
        pathMeasure = new PathMeasure();
    }

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int w = getMeasuredWidth();
        final int h = getMeasuredHeight();
        // Adds insert on top of whatever size the spec allowed. For example, a 100x100 image with
        // insert 20 measures 120x120.
        setMeasuredDimension(w + insert, h + insert);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        path.reset();
        // The radius is insert/2, so the circle fits exactly inside the extra space added in
        // onMeasure.
        path.addCircle(w / 2f, h / 2f, insert / 2f, Path.Direction.CW);
        pathMeasure.setPath(path, true);
        // Distance 0 is the start point of the closed path, so position begins there before any
        // animation.
        pathMeasure.getPosTan(0, position, null);
    }

    public void resetAnimation() {
        // It only cancels when an animator exists and is still running.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        pathMeasure.getPosTan(0, position, null);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching resets position and stops any running animator, so nothing keeps updating a
        // view that is gone.
        resetAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // For a 120x120 view with position (70, 60), the image is drawn 10 px to the right of its
        // normal place and 0 px down.
        canvas.translate(position[0] - (getMeasuredWidth() / 2f), position[1] - (getMeasuredHeight() / 2f));
        super.onDraw(canvas);
        canvas.restore();
    }
}
