// Stand-in for Lyft Scissors' CropView, which no registry here serves: only the members this
// project calls (constructors, setImageBitmap (ImageView's), crop()). The viewport is the view's
// centred square; the image is scaled to cover it and centred. No pan / pinch gestures.
package com.lyft.android.scissors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with a square crop viewport in its middle (the area outside it is dimmed). The image is
 * scaled so it just covers the viewport and is centred on it; crop() returns the part of the shown
 * bitmap that lies inside the viewport, at the bitmap's own resolution.
 */
public class CropView extends ImageView {

    private final Matrix imageMatrix = new Matrix();
    private final Paint dimPaint = new Paint();

    public CropView(Context context) {
        this(context, null);
    }

    /**
     * Unlike Scissors, styled attributes are not read, so the viewport is always square and the
     * dimming fixed.
     */
    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        dimPaint.setColor(Color.argb(0x99, 0, 0, 0));
        dimPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateImageMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageMatrix();
    }

    /** The crop viewport in view coordinates: the largest centred square inside the padding. */
    private Rect viewport() {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return null;
        }
        int side = Math.min(width, height);
        int l = left + (width - side) / 2;
        int t = top + (height - side) / 2;
        return new Rect(l, t, l + side, t + side);
    }

    private void updateImageMatrix() {
        Drawable drawable = getDrawable();
        Rect viewport = viewport();
        if (drawable == null || viewport == null) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        float scale = Math.max(viewport.width() / (float) dw, viewport.height() / (float) dh);
        synchronized (imageMatrix) {
            imageMatrix.setScale(scale, scale);
            imageMatrix.postTranslate(viewport.exactCenterX() - dw * scale / 2f,
                    viewport.exactCenterY() - dh * scale / 2f);
            setImageMatrix(imageMatrix);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect viewport = viewport();
        if (viewport == null || getDrawable() == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, viewport.top, dimPaint);
        canvas.drawRect(0, viewport.bottom, w, h, dimPaint);
        canvas.drawRect(0, viewport.top, viewport.left, viewport.bottom, dimPaint);
        canvas.drawRect(viewport.right, viewport.top, w, viewport.bottom, dimPaint);
    }

    /**
     * Returns a new bitmap holding the part of the shown bitmap inside the viewport, or null when no
     * bitmap is shown. Before the view has a size, the bitmap's own centred square is returned.
     * Safe to call off the main thread.
     */
    public Bitmap crop() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap source = ((BitmapDrawable) drawable).getBitmap();
        if (source == null || source.isRecycled()) {
            return null;
        }
        int bw = source.getWidth();
        int bh = source.getHeight();
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        Rect viewport = viewport();
        if (viewport == null || dw <= 0 || dh <= 0) {
            int side = Math.min(bw, bh);
            return Bitmap.createBitmap(source, (bw - side) / 2, (bh - side) / 2, side, side);
        }
        // Viewport -> drawable coordinates (inverse of the display matrix) -> bitmap pixels.
        RectF area = new RectF(viewport);
        Matrix inverse = new Matrix();
        synchronized (imageMatrix) {
            if (!imageMatrix.invert(inverse)) {
                return null;
            }
        }
        inverse.mapRect(area);
        float sx = bw / (float) dw;
        float sy = bh / (float) dh;
        int left = clamp(Math.round(area.left * sx), 0, bw);
        int top = clamp(Math.round(area.top * sy), 0, bh);
        int right = clamp(Math.round(area.right * sx), 0, bw);
        int bottom = clamp(Math.round(area.bottom * sy), 0, bh);
        if (right <= left || bottom <= top) {
            return null;
        }
        return Bitmap.createBitmap(source, left, top, right - left, bottom - top);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
