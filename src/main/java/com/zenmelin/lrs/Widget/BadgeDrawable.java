/*
 * Wraps another drawable and overlays a filled red dot on its top-right corner when the dot is
 * turned on. Bounds, alpha, color filter, intrinsic size and opacity are passed to the wrapped
 * drawable, so the badge follows the content's size. draw paints the content first and the dot on
 * top of it. show and hide flip one flag and ask for a redraw.
 */
package com.zenmelin.lrs.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DimenRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class BadgeDrawable extends Drawable {

    private final Drawable content;
    private boolean visible;
    /**
     * Dot radius in pixels, resolved once from a dimension resource. The dot's center sits this
     * far in from the top and right edges, so the dot touches both edges.
     */
    private final int radius;
    private Paint paint;


    public BadgeDrawable(Context context, @DimenRes int radius, Drawable content) {
        this.content = content;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(Color.RED);
        this.radius = context.getApplicationContext().getResources().getDimensionPixelSize(radius);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (content != null) {
            content.draw(canvas);
        }
        // Example: bounds 0,0,48,48 with a radius of 4 put the center at (44, 4).
        if (visible) {
            canvas.drawCircle(getBounds().right - radius, getBounds().top + radius, radius, paint);
        }
    }

    /**
     * The flag starts false, so the dot stays hidden until show is called. invalidateSelf asks the
     * attached callback to redraw.
     */
    public void show() {
        visible = true;
        invalidateSelf();
    }

    public void hide() {
        visible = false;
        invalidateSelf();
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
        if (content != null) {
            content.setBounds(bounds);
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        if (content != null) {
            content.setBounds(left, top, right, bottom);
        }
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        if (content != null) {
            content.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        if (content != null) {
            content.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return content != null ? content.getIntrinsicHeight() : super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return content != null ? content.getIntrinsicWidth() : super.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        // Opacity comes from the content alone; the dot is not taken into account.
        return content != null ? content.getOpacity() : PixelFormat.OPAQUE;
    }

    public static BadgeDrawable create(Context context, @DimenRes int radius, Drawable original) {
        return new BadgeDrawable(context, radius, original);
    }
}
