/*
 * Adds a numbered label over the avatar. The constructor inflates the label layout into this view,
 * then applies the number, margin and background type from XML. The background type picks one of
 * three frame drawables for the label, and the last applied type is kept so that repeat calls are
 * skipped.
 */
package com.zenmelin.lrs.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenmelin.lrs.ResourceHelper;

public class NumberAvatarView extends SimpleAvatarView {

    private int margin = 0;
    private String number;
    /**
     * The type whose drawable the number shows; -1 until the constructor applies the XML type
     * (default 0).
     */
    private int backgroundType = -1;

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
        int type = 0;
        try {
            initAttrs = context.obtainStyledAttributes(attrs, ResourceHelper.getStyleableArray("NumberAvatarView"));
            type = initAttrs.getInt(ResourceHelper.getStyleableId("NumberAvatarView_backgroundType"), 0);
            margin = initAttrs.getDimensionPixelSize(ResourceHelper.getStyleableId("NumberAvatarView_margin"), margin);
            number = initAttrs.getString(ResourceHelper.getStyleableId("NumberAvatarView_no"));
        } finally {
            if (initAttrs != null) {
                initAttrs.recycle();
            }
        }
        numberTextView = (TextView) findViewById(ResourceHelper.getViewId("avatarNumber"));
        numberTextView.setText(number);
        // Going through setNumberBackgroundType instead of assigning the field is what sets the
        // label's first drawable. The field's -1 start value guarantees the call is not skipped.
        setNumberBackgroundType(type);
        // The same margin is applied to all four sides. The cast requires the label's parent in
        // the inflated layout to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) numberTextView.getLayoutParams();
        layoutParams.setMargins(margin, margin,margin, margin);
        numberTextView.setLayoutParams(layoutParams);
    }

    /**
     * Only the text changes, and the background type stays as it was.
     */
    public void setAvatarNumber(int no) {
        if (numberTextView != null) {
            numberTextView.setText(String.valueOf(no));
        }
    }

    public void setNumberBackgroundType(int backgroundType) {
        // A repeated call with the shown type does nothing. Values other than 0, 1 and 2 change
        // nothing.
        if (this.backgroundType != backgroundType) {
            this.backgroundType = backgroundType;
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
