/*
 * Draws a round-capped stroke arc that leaves a gap of angleGap degrees centered at the top, and
 * animates it as a loading spinner. The constructor reads color, stroke width, mode and gap from
 * styled attributes and derives the arc's start and longest sweep. onSizeChanged fits the arc
 * bounds to the view. startLoading builds ObjectAnimators that drive the two @Keep setters, and
 * each setter stores an angle and invalidates, so onDraw redraws the arc rotated about the view
 * center. Mode 0 spins a full-length arc; mode 1 grows the arc first and then spins it.
 */
package com.zenmelin.lrs.Widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zenmelin.lrs.ResourceHelper;

public class CodeLoadingView extends View {

    private RectF arcBounds;
    private Paint paint;
    private ObjectAnimator rotateAnimator;
    private ObjectAnimator sweepAnimator;

    private int color = 0xFF000000;
    private int strokeWidth = 6;
    private int mode = 1;

    private int radius = 0;
    private int angleGap = 40;
    private int startAngle = angleGap / 2 - 90;
    int maxSweepAngle = 360 - angleGap;

    private int sweepAngle = 0;
    private int canvasRotateAngle = 0;

    public CodeLoadingView(Context context) {
        this(context, null);
    }

    public CodeLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CodeLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attrs, ResourceHelper.getStyleableArray("CodeLoadingView"));
            color = typedArray.getColor(ResourceHelper.getStyleableId("CodeLoadingView_clv_color"), color);
            strokeWidth = typedArray.getDimensionPixelSize(ResourceHelper.getStyleableId("CodeLoadingView_clv_strokeWidth"), strokeWidth);
            mode = typedArray.getInt(ResourceHelper.getStyleableId("CodeLoadingView_clv_mode"), mode);
            angleGap = typedArray.getInteger(ResourceHelper.getStyleableId("CodeLoadingView_clv_angleGap"), angleGap);
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }

        // Recomputed because the field initializers ran with the default gap; a gap of 40 gives a
        // start of -70 degrees, which is 20 past twelve o'clock, and a longest sweep of 320.
        startAngle = angleGap / 2 - 90;
        maxSweepAngle = 360 - angleGap;

        arcBounds = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // Any mode other than 0 starts with an empty sweep, so nothing shows until the sweep
        // animator raises it.
        if (mode == 0) {
            sweepAngle = maxSweepAngle;
        } else {
            sweepAngle = 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Square from the width spec's size alone; the height spec is ignored.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer math: w 100 and stroke 6 give radius (100 - 3) / 2 = 48 and bounds from 3 to 96
        // - 1.5 = 94.5 on each axis.
        radius = (w - strokeWidth / 2) / 2;
        arcBounds.set(strokeWidth /2f, strokeWidth /2f, 2 * radius - strokeWidth/ 4f, 2 * radius - strokeWidth/ 4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        canvas.save();
        canvas.rotate(canvasRotateAngle, getMeasuredWidth() / 2f, getMeasuredHeight() / 2f);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
        canvas.restore();
    }

    @Keep
    public synchronized void setSweepAngle(int sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    @Keep
    public synchronized void setCanvasRotateAngle(int canvasRotateAngle) {
        this.canvasRotateAngle = canvasRotateAngle;
        invalidate();
    }

    /**
     * Animators are built on the first call and reused, since mode is fixed after construction;
     * calling again restarts them.
     */
    public void startLoading() {
        if (mode == 0) {
            if (rotateAnimator == null) {
                rotateAnimator = ObjectAnimator.ofInt(this, "canvasRotateAngle", 0, 360);
                rotateAnimator.setInterpolator(new LinearInterpolator());
                rotateAnimator.setDuration(800);
                rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
                rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            }
            rotateAnimator.start();
        } else if (mode == 1) {
            if (rotateAnimator == null) {
                rotateAnimator = ObjectAnimator.ofInt(this, "canvasRotateAngle", 0, 360);
                rotateAnimator.setDuration(800);
                // The delay equals the sweep duration below, so the arc grows for 2000 ms before
                // it starts turning.
                rotateAnimator.setStartDelay(2000);
                rotateAnimator.setInterpolator(new LinearInterpolator());
                rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
                rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);

                sweepAnimator = ObjectAnimator.ofInt(this, "sweepAngle", 0, maxSweepAngle);
                sweepAnimator.setInterpolator(new LinearInterpolator());
                sweepAnimator.setDuration(2000);
            }
            rotateAnimator.start();
            sweepAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animators from calling the setters and invalidating once the view has left the
        // window.
        stopLoading();
        super.onDetachedFromWindow();
    }

    public void stopLoading() {
        // isStarted is also true during the rotate animator's start delay, when isRunning is still
        // false, so a pending spin is cancelled too; the angles stay where they were.
        if (rotateAnimator != null && rotateAnimator.isStarted()) {
            rotateAnimator.cancel();
        }

        if (sweepAnimator != null && sweepAnimator.isRunning()) {
            sweepAnimator.cancel();
        }
    }
}
