/*
 * Compound view that inflates an icon and two text lines into itself and fills them from XML
 * attributes. After construction, only the bottom text can be changed, through setResultText.
 */
package com.zenmelin.lrs.Module.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmelin.lrs.ResourceHelper;

public class GameRecordView extends ConstraintLayout {

    private ImageView iconView;
    private TextView centerText;
    private TextView bottomText;

    public GameRecordView(Context context) {
        this(context, null);
    }

    public GameRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this as root attaches the layout directly, so the findViewById calls
        // below search the inflated children.
        inflate(context, ResourceHelper.getLayoutId("layout_person_game_data"), this);
        iconView = (ImageView) findViewById(ResourceHelper.getViewId("image"));
        centerText = (TextView) findViewById(ResourceHelper.getViewId("centerTextView"));
        bottomText = (TextView) findViewById(ResourceHelper.getViewId("bottomTextView"));

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                ResourceHelper.getStyleableArray("GameRecordView"));
        Drawable drawable = typedArray.getDrawable(ResourceHelper.getStyleableId("GameRecordView_android_src"));
        // A missing src attribute leaves whatever image the inflated layout defines.
        if (drawable != null) {
            iconView.setImageDrawable(drawable);
        }
        centerText.setText(typedArray.getString(ResourceHelper.getStyleableId("GameRecordView_itemText")));
        // The center text is filled from itemText but then hidden, so it is not displayed after
        // construction.
        centerText.setVisibility(GONE);
        bottomText.setText(typedArray.getString(ResourceHelper.getStyleableId("GameRecordView_resultText")));

        // The TypedArray must be recycled after its last read; every value has already been copied
        // into the views above.
        typedArray.recycle();
    }

    public void setResultText(String text) {
        bottomText.setText(text);
    }
}
