/*
 * Draws a round countdown ring that works in one of two statuses. Status 0 draws a see-through
 * disc, an arc for speaking progress and a centred icon, while status 1 draws only an arc for
 * waiting progress. The setters turn raw progress into sweep degrees (progress*360/max) and store
 * them, and onDraw only reads those stored degrees. setSpeakCountdownTime sets up an
 * ObjectAnimator that drives the "progress" property, which is why setProgress is kept by name.
 * The view is measured from its width alone, so it stays square.
 */
package com.zenmelin.lrs.Widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.zenmelin.lrs.ResourceHelper;

@SuppressWarnings("unused")
public class SpeakProgressView extends View {

    /**
     * Divides the raw wait progress in setWaitProgress, so it must not be zero.
     */
    private int waitMax = 60;
    private int waitProgress = 0;
    private int waitColor = Color.parseColor("#3dcbff");

    private int progressWidth = 10;
    private int progressColor = Color.YELLOW;
    private int maskColor = 0x86222222;

    /**
     * After setProgress this holds sweep degrees, not the raw progress value.
     */
    private int progress = 0;
    /**
     * Divides the raw progress in setProgress, so a value of zero makes setProgress throw
     * ArithmeticException.
     */
    private int max = 60;

    private RectF arcBounds;
    private Drawable icon;
    private Paint progressPaint;
    private Paint waitPaint;
    private Paint maskPaint;

    private ObjectAnimator countdownAnimator;

    /**
     * Status 0 draws the speaking ring and status 1 the waiting ring. Any other value draws
     * nothing beyond the base View.
     */
    private int status;
    /**
     * Defaults to 1 when the attribute is missing. setType cancels the countdown for types 0 and 1
     * only.
     */
    private int type;

    public SpeakProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = null;
        try{
            ta = context.obtainStyledAttributes(attrs,
                    ResourceHelper.getStyleableArray("SpeakProgressView"));
            progressColor = ta.getColor(ResourceHelper.getStyleableId
                    ("SpeakProgressView_progressColor"), progressColor);
            icon = ta.getDrawable(ResourceHelper.getStyleableId("SpeakProgressView_android_src"));
            status = ta.getInt(ResourceHelper.getStyleableId("SpeakProgressView_status"), status);
            maskColor = ta.getColor(ResourceHelper.getStyleableId
                    ("SpeakProgressView_maskColor"), maskColor);
            progressWidth = ta.getDimensionPixelSize(ResourceHelper.getStyleableId
                    ("SpeakProgressView_progressWidth"), progressWidth);
            // max is read before progress, and the conversion further down uses this final max.
            // For example, max 60 with progress 15 becomes 90 degrees.
            max = ta.getInt(ResourceHelper.getStyleableId("SpeakProgressView_android_max"), max);
            progress = ta.getInt(ResourceHelper.getStyleableId
                    ("SpeakProgressView_android_progress"), progress);
            type = ta.getInt(ResourceHelper.getStyleableId("SpeakProgressView_type"), 1);
        } finally {
            if (ta != null) {
                ta.recycle();
            }
        }

        arcBounds = new RectF();

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        waitPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        waitPaint.setColor(waitColor);
        waitPaint.setStrokeWidth(progressWidth);
        waitPaint.setStyle(Paint.Style.STROKE);
        waitPaint.setStrokeCap(Paint.Cap.ROUND);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(maskColor);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setStrokeWidth(0);

        // Only the progress that matches the starting status is turned into degrees. The other one
        // stays at its initial value.
        if (status == 0) {
            setProgress(progress);
        } else {
            setWaitProgress(waitProgress);
        }
    }

    public SpeakProgressView(Context context) {
        this(context, null);
    }

    public SpeakProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * 宽高保持一致
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The stroke is centred on the oval's edge, so insetting by the full stroke width keeps
        // the whole stroke inside the view.
        final float inset = progressWidth;
        final float left = inset;
        final float top = inset;
        final float right = w - inset;
        final float bottom = h - inset;
        arcBounds.set(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (status == 0) {
            // The width is used for both centre coordinates and the radius because onMeasure makes
            // the view square. The extra 5 px pulls the disc in from the edge.
            canvas.drawCircle(getWidth() / 2f, getWidth() / 2f, getWidth() / 2f - 5, maskPaint);
            // The sweep progress - 360 is zero or negative, so the arc runs counter-clockwise from
            // the top and shows what is left. For example, 90 degrees of progress draws a -270
            // sweep, 0 draws a full ring, and 360 draws nothing.
            canvas.drawArc(arcBounds, -90f, progress - 360, false, progressPaint);
            if (icon != null) {
                final int w = icon.getIntrinsicWidth();
                final int h = icon.getIntrinsicHeight();
                // The icon keeps its own size and is centred by moving the canvas, while its
                // bounds stay at the origin.
                final int l = (getWidth() - w) / 2;
                final int t = (getHeight() - h) / 2;
                icon.setBounds(0, 0, w, h);
                canvas.save();
                canvas.translate(l, t);
                icon.draw(canvas);
                canvas.restore();
            }
        } else if (status == 1) {
            // The same remaining-arc sweep as the speaking ring, using the wait paint and the wait
            // degrees.
            canvas.drawArc(arcBounds, -90f, waitProgress - 360, false, waitPaint);
        }
    }

    public void setMax(int max) {
        this.max = max;
    }

    @Keep
    public void setProgress(int progress) {
        // Multiplying before dividing keeps integer precision. For example, progress 30 with max
        // 200 gives 30*360/200 = 54 degrees.
        this.progress = progress * 360 / max;
        // postInvalidate lets this setter be called from threads other than the UI thread.
        postInvalidate();
    }

    public void setWaitMax(int max) {
        this.waitMax = max;
    }

    public synchronized void setWaitProgress(int progress) {
        // Results above 360 are clamped, but there is no lower clamp. For example, waitMax 10 with
        // progress 12 gives 432, which is clamped to 360.
        this.waitProgress = progress * 360 / waitMax;
        if (this.waitProgress > 360) {
            this.waitProgress = 360;
        }
        // Unlike setProgress, this uses invalidate, so it has to be called on the UI thread.
        invalidate();
    }

    public void setStatus(int status) {
        // The view only redraws when the status actually changes.
        if (this.status != status) {
            this.status = status;
            invalidate();
        }
    }


    /**
     * 此View的最小时间间隔是0.05秒
     */
    public void setSpeakCountdownTime(int seconds) {
        // Using 20 steps per second means that 10 seconds gives max 200 and an animation from 1 to
        // 200 over 10000 ms, which is 1.8 degrees per step.
        final int base = 20;
        setMax(seconds * base);
        // The old countdown is cancelled before the animator is given new values, so a running
        // animation does not go on with the old range.
        cancelCountdown();
        if (countdownAnimator == null) {
            countdownAnimator = ObjectAnimator.ofInt(this, "progress", 1, seconds * base);
        } else {
            countdownAnimator.setIntValues(1, seconds * base);
        }
        // This only sets the duration and does not start the animator.
        countdownAnimator.setDuration(seconds * 1000);
    }


    public void setWaitCountdownTime(int seconds) {
        // waitMax is measured in seconds here, so setWaitProgress expects elapsed seconds.
        setWaitMax(seconds);
        cancelCountdown();
    }


    public void setType(int type) {
        this.type = type;
        switch (type) {
            case 0:
                cancelCountdown();
                break;

            case 1:
                cancelCountdown();
                break;

            default:
                break;
        }
    }

    /**
     * This does nothing until setSpeakCountdownTime has created the animator.
     */
    private void cancelCountdown() {
        if (countdownAnimator != null) {
            countdownAnimator.cancel();
        }
    }
}
