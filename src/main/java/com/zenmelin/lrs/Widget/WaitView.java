/*
 * Draws a pie-style countdown: a full disc in the track color with a wedge in the progress color
 * sweeping clockwise from 12 o'clock by progress out of max. onMeasure squares the view and
 * onSizeChanged sizes the disc to it.
 */
package com.zenmelin.lrs.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class WaitView extends View {
    private int max = 60;
    private int sweepAngle = 0;
    private int size;
    private Paint paint;
    private int trackColor = Color.parseColor("#dfdfdf");
    private int progressColor = Color.BLACK;
    private RectF arcRect;

    public WaitView(Context context) {
        this(context, null);
    }

    public WaitView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaitView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        arcRect = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Squares the view to its smaller side once a width is known, e.g. 120 x 80 becomes 80 x
        // 80.
        if(width != 0){
            width = Math.min(width,height);
            setMeasuredDimension(width, width);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width alone sets the disc size; after the squaring in onMeasure it equals the height.
        this.size = w;
        arcRect.set(0, 0, size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(trackColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(size / 2F,size / 2F,size/ 2F,paint);

        paint.setColor(progressColor);
        canvas.drawArc(arcRect, -90, sweepAngle, true, paint);
    }

    /**
     * Takes effect on the next setProgress call, since the sweep is neither recomputed nor redrawn
     * here.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public synchronized void setProgress(int progress){
        // Integer math: with max 60, progress 15 gives 90 degrees; max must not be 0, or the
        // division throws.
        sweepAngle = progress * 360 / max;
        invalidate();
    }
}
