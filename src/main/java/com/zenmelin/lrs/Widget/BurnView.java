/*
 * Shows its drawable through an off-screen bitmap and erases that bitmap as a wedge that sweeps
 * clockwise from twelve o'clock. burn refills the bitmap with the full image and animates
 * burnAngle from 0 to 360. Each draw cuts the current wedge out of the bitmap and paints the
 * bitmap to the screen. onSizeChanged must run first, since it creates the bitmap and the arc
 * bounds, and a drawable must already be set by then.
 */
package com.zenmelin.lrs.Widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.LinearInterpolator;

public class BurnView extends AppCompatImageView {

    private int burnAngle;
    private int radius;
    private int viewWidth;
    private int viewHeight;

    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private Paint paint;
    private RectF arcBounds;

    private Canvas drawCanvas;

    PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    private ObjectAnimator burnAnimator;
    private boolean useDelay = true;

    public BurnView(Context context) {
        this(context, null);
    }

    public BurnView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BurnView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        this.arcBounds = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        // Half the diagonal makes the circle reach the corners. A 300 by 400 view has a 500
        // diagonal, so the radius is 250 and the bounds are -100, -50, 400, 450.
        this.radius = (int) Math.sqrt(viewWidth * viewWidth + viewHeight * viewHeight) / 2;
        this.arcBounds.set(w/2 - radius, h/2 - radius, w/2 + radius, h/2 + radius);
        // Setting the bounds to the full view stretches the drawable over the whole bitmap.
        this.getDrawable().setBounds(0, 0, viewWidth, viewHeight);

        this.bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        this.bitmapCanvas = new Canvas(this.bitmap);
        Log.d("BurnView", "onSizeChanged() called with: w = [" + w + "], h = [" + h + "], oldw = [" + oldw + "], oldh = [" + oldh + "]");
    }



    /**
     * Keep protects this setter from code shrinking, because the animator finds it at runtime by
     * the property name burnPosition.
     */
    @Keep
    public void setBurnPosition(int angle) {
        this.burnAngle = angle;
        this.invalidate();
    }

    public void burn(final long duration) {
        if (useDelay) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    startBurn(duration);
                }
            }, 300);
        } else {
            startBurn(duration);
        }
    }

    private void startBurn(long duration) {
        // The bitmap is cleared and refilled with the whole image, so wedges erased by an earlier
        // burn do not carry over.
        drawSource();

        if (this.burnAnimator != null && this.burnAnimator.isRunning()) {
            this.burnAnimator.end();
        }

        // The animator is built once and reused; only its duration changes between burns.
        if (this.burnAnimator == null) {
            this.burnAnimator = ObjectAnimator.ofInt(this, "burnPosition", 0, 360);
            this.burnAnimator.setInterpolator(new LinearInterpolator());
            this.burnAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setBurnPosition(360);
                }
            });
        }

        this.burnAnimator.setDuration(duration);
        burnAnimator.start();
    }

    public void cancelBurn() {
        if (this.burnAnimator != null && this.burnAnimator.isRunning()) {
            this.burnAnimator.end();
        }
    }

    private void drawSource() {
        this.setBurnPosition(360);
        if (this.bitmapCanvas != null) this.bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        this.getDrawable().setBounds(0, 0, viewWidth, viewHeight);
        this.getDrawable().draw(bitmapCanvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelBurn();
        super.onDetachedFromWindow();
    }

    /**
     * super.draw is skipped, so the ImageView never paints the drawable directly; only the bitmap
     * appears.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void draw(Canvas canvas) {
        this.drawCanvas = canvas;

        if (bitmap != null && !bitmap.isRecycled()) {
            paint.setXfermode(clearMode);
            // Erasures build up in the bitmap across frames. DST_OUT removes bitmap pixels
            // wherever the wedge is drawn.
            bitmapCanvas.drawArc(arcBounds, -90, burnAngle, true, paint);
            // The shared paint's mode must be reset before the bitmap is drawn, or drawing the
            // bitmap would erase the screen canvas instead of painting onto it.
            paint.setXfermode(null);
            drawCanvas.drawBitmap(bitmap, 0, 0, paint);
        }

    }

}
