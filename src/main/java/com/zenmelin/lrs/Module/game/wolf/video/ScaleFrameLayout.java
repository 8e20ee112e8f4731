package com.zenmelin.lrs.Module.game.wolf.video;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 高度按宽度的 142% 测量.<br/>
 */
public class ScaleFrameLayout extends FrameLayout {

	/**
	 * Simple constructor to use when creating a ScaleFrameLayout from code.
	 * @param context The Context the view is running in, through which it can
	 * access the current theme, resources, etc.
	 */
	public ScaleFrameLayout(@NonNull Context context) {
		super(context);
	}

	/**
	 * Constructor that is called when inflating a view from XML. This is called
	 * when a view is being constructed from an XML file, supplying attributes
	 * that were specified in the XML file. This version uses a default style of
	 * 0, so the only attribute values applied are those in the Context's Theme
	 * and the given AttributeSet.
	 * @param context The Context the view is running in, through which it can
	 * access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 */
	public ScaleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Perform inflation from XML and apply a class-specific base style from a
	 * theme attribute.
	 * @param context The Context the view is running in, through which it can
	 * access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 * @param defStyleAttr An attribute in the current theme that contains a
	 * reference to a style resource that supplies default values for
	 * the view. Can be 0 to not look for defaults.
	 */
	public ScaleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * super.onMeasure is still called so the children are measured. The size is then replaced so
	 * height = width × 1.42, for example 500 wide gives 710 high. Height constraints from the
	 * parent are ignored.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = (int) (width * 1.42f);
		setMeasuredDimension(width, height);
	}
}
