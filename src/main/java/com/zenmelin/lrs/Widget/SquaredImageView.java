/*
 * An image view that measures normally and then takes its measured width as its height too.
 */
package com.zenmelin.lrs.Widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

@SuppressWarnings("unused")
public class SquaredImageView extends AppCompatImageView {
	public SquaredImageView(Context context) {
		super(context);
	}

	public SquaredImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height the image view measured is thrown away and replaced by its width.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
