/*
 * Shows a row of fixed-size character cells that mirror the text typed into an EditText from an
 * inflated layout. The constructor reads the styled attributes, builds one cell per allowed
 * character in the row with addInputCells, and then attaches a text watcher that repaints the
 * cells after every edit. The attributes have to be read before addInputCells runs, because they
 * set how many cells there are, how big they are and how far apart. Tapping the panel opens the
 * soft keyboard for the EditText, but only while the panel is enabled.
 */
package com.zenmelin.lrs.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.listener.SimpleTextWatcher;
import com.zenmelin.wolf.common.util.KeyboardUtil;

@SuppressWarnings("unused")
public class PasswordInputPanel extends FrameLayout {
    private EditText editText;
    private LinearLayout contentLayout;

    /**
     * Sets the number of cells. It stays 0 unless the maxLength attribute is given, and in that
     * case no cells are built.
     */
    private int maxLength;

    // styleable
    private int textSize;
    private int textColor;
    private int dividerWidth;
    private int singleSize;
    private SimpleTextWatcher textListener;

    public PasswordInputPanel(@NonNull final Context context) {
        this(context, null);
    }

    public PasswordInputPanel(@NonNull final Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordInputPanel(@NonNull final Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, ResourceHelper.getLayoutId("layout_password_input"), this);
        editText = (EditText) findViewById(ResourceHelper.getViewId("et_input_content"));
        contentLayout = (LinearLayout) findViewById(ResourceHelper.getViewId("ll_content"));
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceHelper.getStyleableArray("PasswordInputPanel"));
        // Each fallback is the field's current value, and every field is still 0 here. So if the
        // size attributes are missing, the cells have zero width and height.
        textSize = a.getDimensionPixelSize(ResourceHelper.getStyleableId("PasswordInputPanel_android_textSize"), textSize);
        textColor = a.getColor(ResourceHelper.getStyleableId("PasswordInputPanel_android_textColor"), textColor);
        maxLength = a.getInt(ResourceHelper.getStyleableId("PasswordInputPanel_android_maxLength"), maxLength);
        dividerWidth = a.getDimensionPixelOffset(ResourceHelper.getStyleableId("PasswordInputPanel_dividerWidth"), dividerWidth);
        singleSize = a.getDimensionPixelOffset(ResourceHelper.getStyleableId("PasswordInputPanel_singleSize"), singleSize);
        a.recycle();
        addInputCells(context);
        textListener = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every cell is cleared first, so characters that were deleted do not stay on
                // screen. For example, going from "123" to "12" clears all the cells and then
                // refills cells 0 and 1, which leaves cell 2 empty.
                for (int j = 0; j < contentLayout.getChildCount(); j++) {
                    final TextView textView = (TextView) contentLayout.getChildAt(j);
                    textView.setText("");
                }
                // Character j goes into cell j. This relies on the text never being longer than
                // the number of cells, because the loop asks for a child at each index.
                for (int j = 0; j < charSequence.length(); j++) {
                    final TextView textView = (TextView) contentLayout.getChildAt(j);
                    textView.setText(charSequence.subSequence(j, j + 1));
                }
            }
        };
        editText.addTextChangedListener(textListener);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view passed in is this panel, so the check uses the panel's own enabled
                // state.
                if (v.isEnabled()) {
                    KeyboardUtil.showSoftInput(context, editText);
                }
            }
        });
    }

    /**
     * The left margin is set only from the second cell onward, so dividerWidth appears between
     * cells and not before the first one. For example, 4 cells with singleSize 40 and dividerWidth
     * 10 make a row 4*40+3*10=190 px wide.
     */
    private void addInputCells(Context context) {
        for (int i = 0; i < maxLength; i++) {
            TextView textView = new TextView(context);
            // The size goes straight to the paint in pixels, because textSize was read with
            // getDimensionPixelSize. This skips the sp-based scaling that setTextSize applies.
            textView.getPaint().setTextSize(textSize);
            textView.setTextColor(textColor);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(ResourceHelper.getDrawableId("ui_frame_erji_01"));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(singleSize, singleSize);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            if (i != 0) {
                layoutParams.leftMargin = dividerWidth;
            }
            contentLayout.addView(textView, layoutParams);
        }
    }

    /**
     * Callers read the entered value through this EditText, since the cells only show a copy of
     * its text.
     */
    public EditText getEditText() {
        return editText;
    }
}
