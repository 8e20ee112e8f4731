/*
 * Makes a frame layout whose height follows from its width divided by a ratio attribute, which
 * defaults to 1.0, whenever the width is exact. Any other width mode measures like a plain
 * FrameLayout.
 */
package com.zenmelin.lrs.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zenmelin.lrs.ResourceHelper;

/**
 * 一个用来根据xml中的value值获取固定宽高比{@link ScaleFrameLayout}<br/>
 * 宽固定时，高度按照给定值与宽度算出
 */
@SuppressWarnings("unused")
public class ScaleFrameLayout extends FrameLayout {

    /**
     * This is the content width divided by the content height, read from the scaleRadio attribute.
     * A value of 1.0 gives a square content area.
     */
    private float scaleRatio;

    public ScaleFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public ScaleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                ResourceHelper.getStyleableArray("ScaleFrameLayout"));
        scaleRatio = ta.getFloat(ResourceHelper.getStyleableId("ScaleFrameLayout_scaleRadio"), 1.0f);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // The ratio only applies to exact widths. For wrap_content or at-most widths the normal
        // FrameLayout measuring runs and the ratio is ignored.
        if (widthMode == MeasureSpec.EXACTLY) {
            final int boardWidth = MeasureSpec.getSize(widthMeasureSpec);
            final int layoutContentWidth = boardWidth - getPaddingLeft() - getPaddingRight();

            // Adding 0.5f before the cast rounds to the nearest pixel. For example, width 300 with
            // padding 10 on each side gives content 280, and at ratio 1.5 that is 186.67+0.5,
            // which truncates to 187.
            final int params = (int) (layoutContentWidth / scaleRatio + 0.5f);
            final int layoutContentHeight = params;

            final int layoutHeight = layoutContentHeight + getPaddingBottom() + getPaddingTop();

            final int widthSpec = MeasureSpec.makeMeasureSpec(layoutContentWidth, MeasureSpec.EXACTLY);
            final int heightSpec = MeasureSpec.makeMeasureSpec(layoutContentHeight, MeasureSpec.EXACTLY);
            // The children are measured against exact content-area specs rather than the full
            // size, and GONE children are skipped.
            measureChildren(widthSpec, heightSpec);

            // 算上padding才是实际高度
            setMeasuredDimension(boardWidth, layoutHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
