/*
 * Draws a rounded progress bar: a full-size rounded background and, inset inside it, a rounded
 * fill whose width follows progress / max. Colors, max, insets and corner radii come from XML
 * attributes, with the field values as defaults. onSizeChanged caches the geometry that onDraw
 * uses, and setMax or setProgress only store a value and redraw.
 */
package com.zenmelin.lrs.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.zenmelin.lrs.ResourceHelper;

public class MatchProgressBar extends View {

    private int backgroundColor = Color.BLUE;
    private int progressColor = Color.GREEN;

    /**
     * Gap between the fill and the background edge. The fill is inset by insertWidth on the left
     * and right and by insertHeight at the top and bottom.
     */
    private int insertWidth = 10;
    private int insertHeight = 10;

    private int drawableWidth;
    private int drawableHeight;

    private int progressRoundSize = 15;  //圆角的弧度
    private int backgroundRoundSize = 10;

    private int max = 9;
    private int progress = 3;

    private Paint paint;
    private RectF progressRect;
    private RectF backgroundRect;

    public MatchProgressBar(Context context) {
        this(context, null);
    }

    public MatchProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatchProgressBar(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray initAttrs = null;
        try {
            initAttrs = context.obtainStyledAttributes(attrs, ResourceHelper.getStyleableArray("MatchProgressBar"));
            max = initAttrs.getInt(ResourceHelper.getStyleableId("MatchProgressBar_mpb_max"), max);
            backgroundColor = initAttrs.getColor(ResourceHelper.getStyleableId("MatchProgressBar_mpb_backgroundColor"), backgroundColor);
            progressColor = initAttrs.getColor(ResourceHelper.getStyleableId("MatchProgressBar_mpb_progressColor"), progressColor);
            insertWidth = initAttrs.getDimensionPixelSize(ResourceHelper.getStyleableId("MatchProgressBar_mpb_insertWidth"), insertWidth);
            insertHeight = initAttrs.getDimensionPixelSize(ResourceHelper.getStyleableId("MatchProgressBar_mpb_insertHeight"), insertHeight);
            progressRoundSize = initAttrs.getDimensionPixelSize(ResourceHelper.getStyleableId("MatchProgressBar_mpb_progressRoundSize"), progressRoundSize);
            backgroundRoundSize = initAttrs.getDimensionPixelSize(ResourceHelper.getStyleableId("MatchProgressBar_mpb_backgroundRoundSize"), backgroundRoundSize);
        } finally {
            if (initAttrs != null) {
                initAttrs.recycle();
            }
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressRect = new RectF();
        backgroundRect = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        backgroundRect.set(0, 0, w, h);  //设置背景的区域范围
        // At full progress the fill ends at w - insertWidth, mirroring the left inset. Its bottom
        // likewise stops at h - insertHeight.
        drawableWidth = w - insertWidth;
        drawableHeight = h - insertHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(backgroundColor);
        //绘制背景(也就是整个ProgressBar的框框啦)
        canvas.drawRoundRect(backgroundRect, backgroundRoundSize, backgroundRoundSize, paint);
        // A max of 0 draws only the background and avoids dividing by zero. The fill's right edge
        // uses integer math: a width of 200 with insertWidth 10 gives drawableWidth 190, and
        // progress 3 of 9 gives 190 * 3 / 9 = 63, so the fill spans x 10 to 63.
        if (max == 0) return;
        // 进度条的右边界
        int progressRight = drawableWidth * progress / max;
        // 根据左间距，top间距来确定
        progressRect.set(insertWidth, insertHeight, progressRight, drawableHeight);
        paint.setColor(progressColor);
        //绘制进度
        canvas.drawRoundRect(progressRect, progressRoundSize, progressRoundSize, paint);

    }

    /**
     * Neither setter clamps its value. Each stores the value and requests a redraw.
     */
    public synchronized void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public synchronized void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
