/*
 * An image view that can draw its current drawable in grayscale by setting a zero-saturation color
 * filter on it. The matrix and filter are built on first use and reused by later calls.
 */
package com.zenmelin.lrs.Module.game.wolf.base.widget;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 灰色图层
 */
public class BlackImageView extends AppCompatImageView {

    /**
     * Created together with saturationMatrix, so the null check on the matrix stands for both
     * fields.
     */
    private ColorMatrixColorFilter grayFilter;
    private ColorMatrix saturationMatrix;

    public BlackImageView(Context context) {
        super(context);
    }

    public BlackImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlackImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void applyGrayscale() {
        // With no drawable nothing happens. The filter goes only on the current drawable, so a
        // drawable set later needs another call.
        Drawable drawable = getDrawable();
        if (drawable != null) {
            if (saturationMatrix == null) {
                saturationMatrix = new ColorMatrix();
                saturationMatrix.setSaturation(0);
                grayFilter = new ColorMatrixColorFilter(saturationMatrix);
            }
            // mutate keeps the filter from reaching other views that share this drawable's
            // constant state.
            drawable.mutate().setColorFilter(grayFilter);
        }
    }


}
