/*
 * Subclass of FlexboxLayout that only passes the three standard view constructors through and adds
 * no behavior, so layouts can use it under its own class name.
 */
package com.zenmelin.lrs.Widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.flexbox.FlexboxLayout;

public class WFFlexBoxLayout extends FlexboxLayout {
    public WFFlexBoxLayout(Context context) {
        super(context);
    }

    public WFFlexBoxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WFFlexBoxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
