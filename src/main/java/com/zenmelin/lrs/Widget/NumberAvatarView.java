package com.zenmelin.lrs.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenmelin.lrs.ResourceHelper;

/**
 * Avatar with a number label whose margin and background style come from XML attributes.
 */
public class NumberAvatarView extends SimpleAvatarView {

    private int margin = 0;
    private String number;
    /**
     * Default 0 matters: setNumberBackgroundType only acts when the type changes, so type 0 leaves
     * the layout's own background and never applies the type-0 drawable, even from the
     * constructor.
     */
    private int backgroundType = 0;

    private final TextView numberTextView;
    public NumberAvatarView(Context context) {
        this(context, null);
    }

    public NumberAvatarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberAvatarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, ResourceHelper.getLayoutId("layout_number_avatar"), this);

        TypedArray initAttrs = null;
        try {
            initAttrs = context.obtainStyledAttributes(attrs, ResourceHelper.getStyleableArray("NumberAvatarView"));
            backgroundType = initAttrs.getInt(ResourceHelper.getStyleableId("NumberAvatarView_backgroundType"), backgroundType);
            margin = initAttrs.getDimensionPixelSize(ResourceHelper.getStyleableId("NumberAvatarView_margin"), margin);
            // May be null when the attribute is absent, which leaves the label empty.
            number = initAttrs.getString(ResourceHelper.getStyleableId("NumberAvatarView_no"));
        } finally {
            if (initAttrs != null) {
                initAttrs.recycle();
            }
        }
        numberTextView = (TextView) findViewById(ResourceHelper.getViewId("avatarNumber"));
        numberTextView.setText(number);
        setNumberBackgroundType(backgroundType);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) numberTextView.getLayoutParams();
        // Assumes the label's parent in the layout is a FrameLayout; the same margin applies on
        // all four sides.
        layoutParams.setMargins(margin, margin,margin, margin);
        numberTextView.setLayoutParams(layoutParams);
    }

    public void setAvatarNumber(int no) {
        if (numberTextView != null) {
            numberTextView.setText(String.valueOf(no));
        }
    }

    public void setNumberBackgroundType(int backgroundType) {
        // Does not store the new type, so a repeated call reapplies the drawable. Values other
        // than 0, 1 and 2 change nothing.
        if (this.backgroundType != backgroundType) {
            switch (backgroundType) {
                case 0:
                    numberTextView.setBackgroundResource(ResourceHelper.getDrawableId("ui_frame_player_num_03"));
                    break;
                case 1:
                    numberTextView.setBackgroundResource(ResourceHelper.getDrawableId("ui_frame_player_num_01"));
                    break;
                case 2:
                    numberTextView.setBackgroundResource(ResourceHelper.getDrawableId("ui_frame_player_num_02"));
                    break;
            }
        }
    }
}
