package com.zenmelin.lrs.Widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.zenmelin.lrs.ResourceHelper;

import java.util.Locale;

/**
 * Board in the room header showing the current game day and whether it is day or night, e.g.
 * "第2天" / "第2夜". The night state is also exposed as the selected state, so a selector
 * background or drawable in the layout can switch between a sun and a moon.
 */
public class GameDayTimeBoard extends AppCompatTextView {

    public GameDayTimeBoard(Context context) {
        this(context, null);
    }

    public GameDayTimeBoard(Context context, @Nullable AttributeSet attrs) {
        // textViewStyle rather than 0 keeps the theme's default TextView styling.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public GameDayTimeBoard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPhase(int dayNum, boolean night) {
        // The selected state means night, so a selector in the layout follows the phase.
        setSelected(night);
        // dayNum is the first format argument and the day or night word the second. For example,
        // dayNum 2 at night gives "第2夜".
        setText(String.format(Locale.getDefault(), ResourceHelper.getString("serial_day_night"), dayNum,
                night ? ResourceHelper.getString("night") : ResourceHelper.getString("day")));
    }
}
