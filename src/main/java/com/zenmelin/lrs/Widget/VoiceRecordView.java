/*
 * Draws a rounded panel shown while recording voice: a background fill, a progress ring held in an
 * offscreen bitmap, a microphone icon with a stack of volume bars beside it, and a caption below.
 * onSizeChanged derives every rectangle and paints the full ring into the bitmap. onDraw copies
 * that bitmap and then erases from it a pie wedge of burnPosition degrees clockwise from 12
 * o'clock, so the ring burns away as the angle grows. setBurnPosition and setVolumeLevel store a
 * value and invalidate; reset frees the bitmap and hides the view, and the next draw rebuilds a
 * full ring.
 */
package com.zenmelin.lrs.Widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.zenmelin.lrs.R;
import com.zenmelin.lrs.ResourceHelper;

public class VoiceRecordView extends View {
    private ObjectAnimator animator;
    private Paint paint;
    private Paint ringPaint;
    private RectF progressRect;
    private RectF backgroundRect;
    private RectF arcBounds;
    private int backgroundColor = Color.rgb(44, 177, 211);
    private int progressWidth = 20;
    private int progressColor = Color.rgb(247, 223, 9);
    private int cornerRadius = 30;

    private Drawable voiceDrawable;
    private int micSpace = 15;        //麦克风icon和麦克风状态间距

    private int maxVolumeLength=23;    //最长的音量棒长度
    private int singleVolumeHeight=3;  //单个音量棒高度

    private int volumeGap = 2 ;        //音量棒间隔
    private int volumeLevel=5;         //音量等级

    private String text;              //文字
    private int textSize = 14;        //字体大小
    private int textColor =  Color.WHITE; //字体颜色
    private int textGap = 17;         //图标和文字间距

    private int viewWidth;
    private int viewHeight;
    private int circleRadius;
    /**
     * Canvas bound to cacheBitmap; onDraw erases into it, so each erase persists across frames
     * until the bitmap is recreated.
     */
    private Canvas cacheCanvas;
    private Bitmap cacheBitmap;
    /**
     * DST_OUT removes destination pixels wherever the source paints, which cuts the wedge out of
     * the cached ring.
     */
    PorterDuffXfermode clearMode;
    /**
     * While false, onDraw shows and burns the ring; reset sets it back to false.
     */
    private boolean recording;
    private int burnPosition;   //烧的角度

    public VoiceRecordView(Context context) {
        this(context,null);
    }

    public VoiceRecordView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VoiceRecordView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = null;
        try {
            // Missing attributes keep the field defaults, which are raw pixel counts; the drawable
            // and the text fall back to a bundled icon and a built-in caption.
            typedArray = context.obtainStyledAttributes(attrs, ResourceHelper.getStyleableArray("VoiceRecordView"));
            progressWidth = typedArray.getDimensionPixelSize(ResourceHelper.getStyleableId("VoiceRecordView_vrv_progressWidth"), progressWidth);
            singleVolumeHeight = typedArray.getDimensionPixelSize(ResourceHelper.getStyleableId("VoiceRecordView_vrv_singleVolumeHeight"), singleVolumeHeight);
            micSpace = typedArray.getDimensionPixelSize(ResourceHelper.getStyleableId("VoiceRecordView_vrv_micSpace"), micSpace);
            progressColor = typedArray.getColor(ResourceHelper.getStyleableId("VoiceRecordView_vrv_progressColor"), progressColor);
            backgroundColor = typedArray.getColor(ResourceHelper.getStyleableId("VoiceRecordView_vrv_backgroundColor"), backgroundColor);
            cornerRadius = typedArray.getDimensionPixelSize(ResourceHelper.getStyleableId("VoiceRecordView_vrv_radius"), cornerRadius);
            voiceDrawable = typedArray.getDrawable(ResourceHelper.getStyleableId("VoiceRecordView_vrv_voiceDrawable"));
            if (voiceDrawable == null) {
                voiceDrawable = ContextCompat.getDrawable(context,ResourceHelper.getDrawableId("ui_icon_yuyin_01"));
            }
            maxVolumeLength = typedArray.getDimensionPixelSize(ResourceHelper.getStyleableId("VoiceRecordView_vrv_maxVolumeLength"), maxVolumeLength);
            volumeGap = typedArray.getDimensionPixelSize(ResourceHelper.getStyleableId("VoiceRecordView_vrv_volumeGap"), volumeGap);
            volumeLevel = typedArray.getInt(ResourceHelper.getStyleableId("VoiceRecordView_vrv_volumeLevel"), volumeLevel);
            text = typedArray.getString(ResourceHelper.getStyleableId("VoiceRecordView_vrv_text"));
            if (text == null) {
                text = "松手结束发言";
            }
            textSize = typedArray.getDimensionPixelSize(ResourceHelper.getStyleableId("VoiceRecordView_vrv_textSize"), textSize);
            textColor = typedArray.getColor(ResourceHelper.getStyleableId("VoiceRecordView_vrv_textColor"), textColor);
            textGap = typedArray.getDimensionPixelSize(ResourceHelper.getStyleableId("VoiceRecordView_vrv_textGap"), textGap);
        } finally {
            if (typedArray != null) {
                // Recycling in finally returns the TypedArray even when a lookup throws.
                typedArray.recycle();
            }
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        ringPaint.setColor(R.attr.ringColor);

        progressRect = new RectF();
        backgroundRect = new RectF();
        arcBounds = new RectF();

        clearMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    }



    @Keep
    public void setBurnPosition(int position) {
        this.burnPosition = position;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        progressRect.set(0, 0, w, h);
        // Insetting by the full stroke width keeps the ring stroke, which is centered on this
        // edge, inside the view; e.g. 300 x 200 with width 20 gives 20..280 by 20..180.
        progressRect.inset(progressWidth, progressWidth); //进度环，绘制在缓存bitmap上
        backgroundRect.set(progressRect);
        // The background edge sits a third of the stroke further in, inside the inner half of the
        // ring stroke, so the ring covers it.
        backgroundRect.inset(progressWidth / 3.0F, progressWidth / 3.0F);//进度环内部的填充背景
        // Half the diagonal, so the wedge circle centered on the view reaches every corner. For
        // 300 x 200, the int cast happens before the division: (int) 360.55 = 360, then 180.
        circleRadius = (int) Math.sqrt(viewWidth * viewWidth + viewHeight * viewHeight) / 2;

        arcBounds.set(w / 2F - circleRadius, h / 2F - circleRadius, w / 2F + circleRadius, h / 2F + circleRadius);

        createCacheBitmap();
    }

    /**
     * Needs viewWidth and viewHeight above zero, since Bitmap.createBitmap rejects empty sizes;
     * ARGB_8888 keeps an alpha channel, so erased pixels turn transparent. It also rebinds
     * cacheCanvas and paints a full ring, undoing any earlier burn.
     */
    private Bitmap createCacheBitmap() {
        cacheBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(progressColor);
        ringPaint.setStrokeWidth(progressWidth);
        cacheCanvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, ringPaint);

        return cacheBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left,top,right,bottom;

        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        paint.setStrokeWidth(0);
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, paint);

        if (!recording) {
            // The bitmap is null before the first size change and recycled after reset; rebuilding
            // it here restores a full ring.
            if (cacheBitmap == null || cacheBitmap.isRecycled()) {
                createCacheBitmap();
            }
            canvas.save();
            ringPaint.setColor(progressColor);
            // This copy happens before the erase below, so a change to burnPosition shows from the
            // following draw; the erased area stays in the bitmap and grows with the angle.
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
            ringPaint.setXfermode(clearMode);
            ringPaint.setStyle(Paint.Style.FILL);
            // useCenter true cuts a pie slice from the center: start -90 is 12 o'clock, and a
            // sweep of 90 clears the top-right quarter.
            cacheCanvas.drawArc(arcBounds, -90, burnPosition , true, ringPaint);
            // Clearing the xfermode keeps ringPaint painting normally when createCacheBitmap draws
            // the full ring again.
            ringPaint.setXfermode(null);
            canvas.restore();
        }

        if (voiceDrawable != null) {
            float scale = 1.2f;
            // Icon is drawn at 1.2 times its intrinsic size, e.g. 50 x 60 becomes 60 x 72 after
            // int truncation.
            int voiceIconWidth = (int) (voiceDrawable.getIntrinsicWidth() * scale);
            int voiceIconHeight = (int) (voiceDrawable.getIntrinsicHeight() * scale);

            //画图标
            left = (getWidth() - (voiceIconWidth + micSpace + maxVolumeLength))/2;
            // The icon, the gap and the longest bar are centered horizontally as one group, and
            // the icon top sits at a quarter of the view height.
            top = (int) (getHeight() * 0.25f);
            voiceDrawable.setBounds(0,0,voiceIconWidth,voiceIconHeight);
            canvas.save();
            // Bounds start at 0,0 and the canvas is translated, so the save and restore keep the
            // move limited to the icon.
            canvas.translate(left,top);
            voiceDrawable.draw(canvas);
            canvas.restore();


            //画音量棒
            for(int i=0 ; i < volumeLevel ;i++){
                paint.setColor(Color.WHITE);
                // Bar i is 0.24 + 0.086 i of maxVolumeLength: with 23 px, bar 0 is 5 px and bar 8
                // is 21 px. Bars up to i = 8 stay shorter than the full length, matching the at
                // most nine bars setVolumeLevel yields.
                float progress = (0.24F + i * 0.086F);

                paint.setStyle(Paint.Style.FILL);
                int volumeLeft = left + voiceIconWidth + micSpace;
                // Bars stack upward from the icon bottom: bar 0 ends flush with it, and each next
                // bar sits singleVolumeHeight plus volumeGap higher.
                int volumeTop = top + voiceIconHeight - volumeGap * i - singleVolumeHeight * (i + 1);
                right = volumeLeft + (int) ( maxVolumeLength * progress);
                bottom = volumeTop + singleVolumeHeight;
                canvas.drawRect(volumeLeft, volumeTop, right, bottom, paint);
            }

            //画文字
            if(text!=null){
                paint.setColor(textColor);
                paint.setStrokeWidth(0);
                paint.setTextSize(textSize);
                float textWidth = paint.measureText(text);
                float textX = (getWidth() - textWidth) / 2;
                // Text is centered across the full view width; its baseline sits textGap below the
                // icon plus half the line height (descent minus ascent).
                float textY = top + voiceIconHeight + textGap + (paint.descent() - paint.ascent()) / 2;

                canvas.drawText(text, textX, textY, paint);
            }
        }
    }

    /**
     * Stops the animation, frees the cached ring bitmap and hides the view; the ring bitmap is
     * made again on the next draw.
     */
    public void reset() {
        if (animator != null) {
            animator.cancel();
        }

        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            cacheBitmap.recycle();
        }
        setVisibility(View.INVISIBLE);
        recording = false;
    }

    public void setVolumeLevel(@IntRange(from = 0, to = 10) int level) {
        // Integer scaling: level * 9 / 10 maps levels 0 to 10 onto 0 to 9 bars.
        volumeLevel = level * 9 / 10;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching runs reset, which frees the ring bitmap and hides the view.
        reset();
        super.onDetachedFromWindow();
    }
}
