/*
 * A FlexboxLayout that fills itself with six PlayerView children as soon as it is built, whichever
 * constructor is used.
 */
package com.zenmelin.lrs.Module.game.wolf.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.flexbox.FlexboxLayout;

public class GamePlayerLayout extends FlexboxLayout {
    public GamePlayerLayout(Context context) {
        this(context, null);
    }

    public GamePlayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GamePlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addPlayerViews(6);
    }

    private void addPlayerViews(int count) {
        for (int i = 0; i < count; i++) {
            PlayerView view = new PlayerView(getContext());
            // The two -2 values are ViewGroup.LayoutParams.WRAP_CONTENT, so each player view takes
            // its own measured width and height.
            FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(-2, -2);
            addView(view, lp);
        }
    }
}
