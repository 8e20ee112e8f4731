/*
 * A ViewPager subclass that adds no behaviour of its own; both constructors forward to ViewPager,
 * and the attribute form is the one used when it is inflated from XML.
 */
package com.zenmelin.lrs.Module.main.help;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class NestedViewPager extends ViewPager {

    public NestedViewPager(Context context) {
        super(context);
    }

    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
