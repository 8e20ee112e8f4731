package com.zenmelin.lrs.Widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView used for titles, buttons and seat numbers; its look (gradient background, color) comes
 * from the layout, callers only use the TextView API.
 */
public class GradientTextView extends AppCompatTextView {

    public GradientTextView(Context context) {
        this(context, null);
    }

    public GradientTextView(Context context, @Nullable AttributeSet attrs) {
        // textViewStyle rather than 0 keeps the theme's default TextView styling, such as text
        // appearance.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public GradientTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
