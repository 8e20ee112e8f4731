/*
 * Shows the current drawable as a center-cropped circle with up to two concentric colored rings,
 * an outer one and an inner one, and grows its measured size to make room for them. Each image
 * setter turns the drawable into a bitmap in reloadBitmap. updateShader then derives the square
 * bounds, the circle inset and radius, and the shader's scale and offset, which onDraw uses to
 * paint. Size, padding and border-overlay changes rerun updateShader. The ready and pendingUpdate
 * flags hold back updates until construction has finished, and initView replays one of them if any
 * was asked for.
 */
package com.zenmelin.lrs.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;

import com.zenmelin.lrs.ResourceHelper;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Circular avatar that paints its own bitmap shader and border rings instead of using
 * CircleImageView's drawing. Only CENTER_CROP is allowed, and the measured size grows by the
 * configured border widths.
 */
public class CommonAvatarView extends CircleImageView {

    private static final ScaleType defaultScaleType = ScaleType.CENTER_CROP;
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidthDelta;
    private int bitmapHeightDelta;
    private float radius;
    private ColorFilter colorFilter;
    /**
     * Before initView sets ready, updateShader only records pendingUpdate. If an overridden setter
     * runs inside the superclass constructor, this class's field initializers have not run yet,
     * and a field such as bitmapPaint is still null.
     */
    private boolean ready;
    private boolean pendingUpdate;
    private boolean borderOverlay;
    private boolean disableCircularTransform;
    private int totalBorderWidth;// 用来计算View的实际绘制区域
    private final RectF circleBounds = new RectF();
    private final RectF squareBounds = new RectF();
    private final RectF innerRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF viewBounds = new RectF();

    /*  自定义View相应的配置属性 */
    private int outerStrokeWidth;
    private int outerStrokeColor;
    private int innerStrokeWidth;
    private int innerStrokeColor;

    private int totalStrokeWidth;//总的边框的宽度

    public CommonAvatarView(Context context) {
        super(context);
        initView();
    }

    public CommonAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = null;

        try {
            a = context.obtainStyledAttributes(attrs, ResourceHelper.getStyleableArray( "CommonAvatarView"));

            outerStrokeWidth = a.getDimensionPixelSize(ResourceHelper.getStyleableId("CommonAvatarView_outerStrokeWidth"), outerStrokeWidth);
            outerStrokeColor = a.getColor(ResourceHelper.getStyleableId("CommonAvatarView_outerStrokeColor"), outerStrokeColor);
            innerStrokeWidth = a.getDimensionPixelSize(ResourceHelper.getStyleableId("CommonAvatarView_InnerStrokeWidth"), innerStrokeWidth);
            innerStrokeColor = a.getColor(ResourceHelper.getStyleableId("CommonAvatarView_InnerStrokeColor"), innerStrokeColor);

        } finally {
            if (a != null) {
                a.recycle();
            }
        }

        // The combined ring width; updateShader insets the circle by it so that the rings sit
        // outside the image.
        totalStrokeWidth = outerStrokeWidth + innerStrokeWidth;

        initView();
    }

    private void initView() {
        // Called on super because this class's setScaleType override only validates and never
        // forwards, so without this call the ImageView would keep its own scale type.
        super.setScaleType(defaultScaleType);
        ready = true;

        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Outer 2 and inner 3 give 10 extra pixels on each axis. totalBorderWidth stays 0 until
        // the first measure, and updateShader also reads it.
        totalBorderWidth = (outerStrokeWidth + innerStrokeWidth) * 2;

        setMeasuredDimension(totalBorderWidth + getMeasuredWidth(), totalBorderWidth + getMeasuredHeight());
    }

    @Override
    public ScaleType getScaleType() {
        return defaultScaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // CENTER_CROP passes without being forwarded, since initView has already applied it to the
        // superclass.
        if (scaleType != defaultScaleType) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With the circular transform off, bitmap is null and plain ImageView drawing is used.
        // Otherwise the shaded circle is drawn with its rings around it, or nothing when no bitmap
        // could be made.
        if (disableCircularTransform) {
            super.onDraw(canvas);
        } else {
            if (null != bitmap) {
                canvas.drawCircle(circleBounds.centerX(), circleBounds.centerY(), radius, bitmapPaint);
                // The outer ring runs along the edge and the inner one just inside it, in the band
                // that the circle's inset leaves.
                float edge = Math.min(viewBounds.width(), viewBounds.height()) / 2.0f;
                drawStroke(canvas, outerStrokeWidth, outerStrokeColor, edge);
                drawStroke(canvas, innerStrokeWidth, innerStrokeColor, edge - outerStrokeWidth);
            }
        }
    }

    /**
     * A stroke is centered on its path, so the radius is pulled in by half the width to keep the
     * ring within outerRadius. With edge 50, an outer width of 4 draws at 48 and covers 46 to 50,
     * and an inner width of 3 starting at 46 draws at 44.5 and covers 43 to 46. A width of 0 draws
     * nothing.
     */
    private void drawStroke(Canvas canvas, int width, int color, float outerRadius) {
        if (width > 0) {
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(width);
            strokePaint.setColor(color);
            canvas.drawCircle(viewBounds.centerX(), viewBounds.centerY(), outerRadius - width / 2.0f, strokePaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        updateShader();
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(start, top, end, bottom);
        updateShader();
    }

    @Override
    public void setBorderOverlay(boolean borderOverlay) {
        if (borderOverlay == this.borderOverlay) {
            return;
        }

        this.borderOverlay = borderOverlay;
        updateShader();
    }

    @Override
    public void setDisableCircularTransformation(boolean disableCircularTransform) {
        if (disableCircularTransform == this.disableCircularTransform) {
            return;
        }

        this.disableCircularTransform = disableCircularTransform;
        reloadBitmap();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        reloadBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reloadBitmap();
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        reloadBitmap();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        reloadBitmap();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The same instance is skipped. The filter is kept here and applied only through
        // bitmapPaint, never passed to the superclass.
        if (colorFilter == this.colorFilter) {
            return;
        }

        this.colorFilter = colorFilter;
        updateColorFilter();
        invalidate();
    }

    @Override
    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    private void updateColorFilter() {
        // Guards the case where this runs during the superclass constructor, before the final
        // paint field is assigned.
        if (null != bitmapPaint) {
            bitmapPaint.setColorFilter(colorFilter);
        }
    }

    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (null == drawable) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable needs no rendering; its own bitmap is handed back.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                // A ColorDrawable has no intrinsic size, and a 2x2 bitmap filled with its color is
                // enough for a clamped shader.
                bitmap = Bitmap.createBitmap(2, 2, bitmapConfig);
            } else {
                // A drawable without a positive intrinsic size makes createBitmap throw; the catch
                // returns null, and onDraw then paints nothing.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bitmapConfig);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void reloadBitmap() {
        // Dropping the bitmap makes onDraw fall back to plain ImageView drawing.
        if (disableCircularTransform) {
            bitmap = null;
        } else {
            bitmap = getBitmapFromDrawable(getDrawable());
        }

        updateShader();
    }

    private void updateShader() {
        if (!ready) {
            pendingUpdate = true;
            return;
        }

        // Not laid out yet; onSizeChanged calls this again once a size is known.
        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }

        // Invalidates so that a previously drawn image disappears, because onDraw skips drawing
        // while bitmap is null.
        if (bitmap == null) {
            invalidate();
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(shader);

        // The bitmap is trimmed by the border allowance only when it is larger than it: a 200x100
        // bitmap with totalBorderWidth 10 gives 190x90, but a 6-pixel side stays 6.
        bitmapHeightDelta = bitmap.getHeight() > totalBorderWidth ? bitmap.getHeight() - totalBorderWidth : bitmap.getHeight();
        bitmapWidthDelta = bitmap.getWidth() > totalBorderWidth ? bitmap.getWidth() - totalBorderWidth : bitmap.getWidth();

        squareBounds.set(getSquareBounds());
        viewBounds.set(squareBounds);

        float innerRadius = Math.min(
                (viewBounds.height() - totalStrokeWidth) / 2.0f,
                (viewBounds.width() - totalStrokeWidth) / 2.0f
        );

        circleBounds.set(viewBounds);
        if (totalStrokeWidth > 0) {
            // The inset is one pixel short of the ring width, so the image runs one pixel under
            // the inner ring and leaves no gap. A 100 square with rings totalling 5 is inset by 4,
            // which gives 92 wide and radius 46, while the rings cover 45 to 50 from the center.
            circleBounds.inset(totalStrokeWidth - 1.0f, totalStrokeWidth - 1.0f);
        }
        radius = Math.min(circleBounds.height() / 2.0f, circleBounds.width() / 2.0f);

        updateColorFilter();
        updateShaderMatrix();
        invalidate();
    }

    private RectF getSquareBounds() {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        // The largest square that fits inside the padding, centered on the longer side: 120x100
        // without padding gives a 100 square at left 10.
        int imageSize = Math.min(contentWidth, contentHeight);

        float left = getPaddingLeft() + (contentWidth - imageSize) / 2f;
        float top = getPaddingTop() + (contentHeight - imageSize) / 2f;

        return new RectF(left, top, left + imageSize, top + imageSize);
    }

    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);
        // Compares aspect ratios by cross-multiplying. If the bitmap is relatively wider, it is
        // scaled to fill the height and shifted left by half the overflow, otherwise to fill the
        // width. A 190x90 bitmap in a 92 circle gives scale 92/90, about 1.022, a scaled width of
        // about 194.2, and dx of about -51.1.
        if (bitmapWidthDelta * circleBounds.height() > circleBounds.width() * bitmapHeightDelta) {
            scale = circleBounds.height() / (float) bitmapHeightDelta;
            dx = (circleBounds.width() - bitmapWidthDelta * scale) * 0.5f;
        } else {
            scale = circleBounds.width() / (float) bitmapWidthDelta;
            dy = (circleBounds.height() - bitmapHeightDelta * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Offsets are rounded to whole pixels by truncating after adding 0.5, so the -51.1 above
        // becomes -50. They are also shifted by circleBounds' origin, because the shader works in
        // view coordinates.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + circleBounds.left, (int) (dy + 0.5f) + circleBounds.top);

        shader.setLocalMatrix(shaderMatrix);
    }
}
