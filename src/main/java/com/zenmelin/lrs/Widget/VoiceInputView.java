/*
 * Draws a microphone icon whose capsule fills from the bottom with a level color. The constructor
 * reads part sizes and colors from attributes. onMeasure turns the view size into the base bar
 * width and the height of the fill range. onDraw paints the base bar, the handle, the holder arc
 * and its two arm stubs with normalPaint, then clips to the capsule and fills it with micPaint up
 * to micLevel. setLevel drives one ValueAnimator that rises from 0 to the level and back, storing
 * micLevel and redrawing on each frame.
 */
package com.zenmelin.lrs.Widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zenmelin.lrs.ResourceHelper;

public class VoiceInputView extends View {
    private Paint normalPaint;
    private Paint micPaint;
    private int arcWidth = 15;
    private int bottomLineHeight = 25;
    private float bottomLineWidthRatio = 0.5f;
    private int handleHeight = 40;
    private int handleWidth = 25;
    private int bottomLineWidthPx;
    private int micGap = 5;
    private int arcExtraHeight = 30;
    private int micBoundWidth = 15;
    private int viewWidth;
    private int viewHeight;
    /**
     * Height over which micLevel is scaled; set in onMeasure and raised in onDraw to at least the
     * capsule's inner height.
     */
    private float volumeHeight;
    /**
     * Current fill level: 0 leaves the capsule empty and 90 fills it to the top (see the mapping
     * in onDraw).
     */
    private int micLevel;
    private int micColor = Color.YELLOW;
    private int normalColor = Color.WHITE;
    private ValueAnimator levelAnimator;
    private Path clipPath;
    private Rect rect;
    private RectF rectF;

    public VoiceInputView(Context context) {
        this(context, null);
    }

    public VoiceInputView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each attribute left out of the layout keeps the field's initial value, which is a raw
        // pixel count, not dp.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceHelper.getStyleableArray("VoiceInputView"));
        arcWidth = typedArray.getDimensionPixelSize(ResourceHelper.getStyleableId("VoiceInputView_arcWidth"), arcWidth);
        bottomLineHeight = typedArray.getDimensionPixelSize(ResourceHelper.getStyleableId("VoiceInputView_bottomLineHeight"), bottomLineHeight);
        handleHeight = typedArray.getDimensionPixelSize(ResourceHelper.getStyleableId("VoiceInputView_handleHeight"), handleHeight);
        micGap = typedArray.getDimensionPixelSize(ResourceHelper.getStyleableId("VoiceInputView_micGap"), micGap);
        handleWidth = typedArray.getDimensionPixelSize(ResourceHelper.getStyleableId("VoiceInputView_handleWidth"), handleWidth);
        arcExtraHeight = typedArray.getDimensionPixelSize(ResourceHelper.getStyleableId("VoiceInputView_arcExtraHeight"), arcExtraHeight);
        micBoundWidth = typedArray.getDimensionPixelSize(ResourceHelper.getStyleableId("VoiceInputView_micBoundWidth"), micBoundWidth);
        micLevel = typedArray.getInt(ResourceHelper.getStyleableId("VoiceInputView_micLevel"), micLevel);
        bottomLineWidthRatio = typedArray.getFloat(ResourceHelper.getStyleableId("VoiceInputView_bottomLineWidthRadio"), bottomLineWidthRatio);
        micColor = typedArray.getColor(ResourceHelper.getStyleableId("VoiceInputView_micColor"), micColor);
        normalColor = typedArray.getColor(ResourceHelper.getStyleableId("VoiceInputView_normalColor"), normalColor);
        typedArray.recycle();

        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        normalPaint.setColor(normalColor);
        micPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        micPaint.setColor(micColor);

        clipPath = new Path();
        rect = new Rect();
        rectF = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // For example, a width of 200 at ratio 0.5 gives a 100 px base bar.
        bottomLineWidthPx = (int) (viewWidth * bottomLineWidthRatio);
        // Space above the base bar, handle, arc stroke and gap, e.g. height 300 with the defaults
        // gives 300 - 25 - 40 - 15 - 5 = 215.
        volumeHeight = viewHeight - bottomLineHeight - handleHeight - arcWidth - micGap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        normalPaint.setStrokeWidth(0);
        // Base bar is centered on the bottom edge: with width 200 and bar 100, left = 50 and right
        // = 150.
        int left = (viewWidth - bottomLineWidthPx) / 2;
        int top = viewHeight - bottomLineHeight;
        int right = left + bottomLineWidthPx;
        int bottom = viewHeight;
        rect.set(left, top, right, bottom); //底线
        normalPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, normalPaint);


        // Handle is centered and sits directly on top of the base bar.
        left = (viewWidth - handleWidth) / 2;
        top = viewHeight - bottomLineHeight - handleHeight;
        bottom = top + handleHeight;
        right = left + handleWidth;
        rect.set(left, top, right, bottom);
        canvas.drawRect(rect, normalPaint);


        normalPaint.setStyle(Paint.Style.STROKE);//空心
        normalPaint.setStrokeWidth(arcWidth);
        // Holder circle has half the view width as radius and its bottom touches the handle top; r
        // then shrinks by half the stroke so the stroke stays within the view. With 200 x 300: cy
        // = 300 - 25 - 40 - 100 = 135 and r = 93.
        int r = viewWidth / 2;
        int cy = viewHeight - bottomLineHeight - handleHeight - r;
        int cx = viewWidth / 2;
        r = r - arcWidth / 2;
        rectF.set(cx - r, cy - r, cx + r, cy + r);
        // A 180 degree sweep from 0 runs clockwise through the bottom, so only the lower half is
        // drawn, forming a U.
        canvas.drawArc(rectF, 0, 180, false, normalPaint);


        normalPaint.setStrokeWidth(0); //实心
        normalPaint.setStyle(Paint.Style.FILL);
        // Arm stubs, each arcWidth wide at the two view edges, rise from the arc's center line by
        // arcExtraHeight minus half the stroke, e.g. from 112 down to 135 with the numbers above.
        top = cy - arcExtraHeight + arcWidth / 2;
        bottom = cy;
        int paintWidth = arcWidth;
        left = 0;
        right = left + paintWidth;
        rect.set(left, top, right, bottom); // 左端的圆角
        canvas.drawRect(rect, normalPaint);

        left = viewWidth - arcWidth;
        right = left + paintWidth;
        rect.set(left, top, right, bottom);
        canvas.drawRect(rect, normalPaint); // 右端的圆角


        normalPaint.setStyle(Paint.Style.STROKE);//空心
        normalPaint.setStrokeWidth(micBoundWidth);

        // Capsule box lies between the arc arms, kept micGap away from their stroke, and runs from
        // the view top down to the level volumeHeight is measured to.
        left = arcWidth + micGap;
        top = 0;
        right = viewWidth - arcWidth - micGap;
        bottom = viewHeight - bottomLineHeight - handleHeight - arcWidth - micGap;

        rectF.set(left, top, right, bottom);
        // Insetting by half the outline stroke keeps the outline inside the box; a corner radius
        // of half the width makes both ends semicircles.
        rectF.inset(micBoundWidth / 2.0f, micBoundWidth / 2.0f);
        // volumeHeight is raised to at least the inset capsule height, so a full level reaches the
        // capsule top.
        volumeHeight = Math.max(rectF.height(), volumeHeight);
        canvas.drawRoundRect(rectF, rectF.width() / 2, rectF.width() / 2, normalPaint); //麦克风空心

        clipPath.reset();
        clipPath.addRoundRect(rectF, rectF.width() / 2, rectF.width() / 2, Path.Direction.CW);
        // Everything drawn after this clip stays inside the capsule, so the level rectangle only
        // needs its top edge computed.
        canvas.clipPath(clipPath);//裁剪成麦克风的形状

        // Maps level 0..90 onto the fill top: with volumeHeight 215, level 0 gives y = 215
        // (nothing filled), 45 gives 107.5 and 90 gives 0.
        float y = volumeHeight - micLevel * volumeHeight / 90.0f;
        rectF.set(left, y, right, bottom);
        canvas.drawRect(rectF, micPaint); ////画矩形，间接的从底部画到顶部
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the update listener from invalidating the view after it has left the
        // window.
        if(levelAnimator != null && levelAnimator.isRunning()){
            levelAnimator.cancel();
        }

        super.onDetachedFromWindow();
    }

    /**
     * Each call starts a pulse from 0 up to level and back to 0, lasting 500 ms after a 100 ms
     * delay; a call during a running pulse cancels it and starts over from 0.
     */
    public void setLevel(int level){
        if(levelAnimator == null){
            levelAnimator = ValueAnimator.ofInt(0,level,0);
            levelAnimator.setInterpolator(new LinearInterpolator());
            levelAnimator.setStartDelay(100);
            levelAnimator.setDuration(500);
            levelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    micLevel = (int)animator.getAnimatedValue();
                    // postInvalidate queues the redraw on the UI thread, so it works from
                    // whichever thread runs the update.
                    postInvalidate();
                }
            });
            levelAnimator.start();
        }else{
            if(levelAnimator.isRunning()){
                levelAnimator.cancel();
            }

            // The single animator is reused with its listener, interpolator, delay and duration
            // intact; only its values change.
            levelAnimator.setIntValues(0, level, 0);
            levelAnimator.start();
        }
    }
}
