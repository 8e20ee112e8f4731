/*
 * Provides a digit keypad. The constructor inflates ten digit buttons and a delete button, makes
 * this view the click handler of each, and tags each button with a KeyItem. onClick forwards the
 * clicked button's tag to a single OnItemClickListener, so callers tell keys apart by the item
 * rather than by view id.
 */
package com.zenmelin.lrs.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zenmelin.lrs.ResourceHelper;

/**
 * 数字插入框
 */

public class NumberInputButtonView extends LinearLayout implements View.OnClickListener {

    /**
     * Value and label of one key. Digit keys carry their digit as both value and label, while the
     * delete key carries -1 and isDelete true. The fields are package-private and are read
     * directly by listeners in this package.
     */
    public static class KeyItem {
        int value;
        String label;
        boolean isDelete;

        public KeyItem(int value, String label, boolean isDelete) {
            this.value = value;
            this.label = label;
            this.isDelete = isDelete;
        }

        /**
         * Leaves isDelete false, which is how all ten digit keys are built.
         */
        public KeyItem(int value, String label) {
            this.value = value;
            this.label = label;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, KeyItem item);
    }

    private Button key0Button;
    private Button key1Button;
    private Button key2Button;
    private Button key3Button;
    private Button key4Button;
    private Button key5Button;
    private Button key6Button;
    private Button key7Button;
    private Button key8Button;
    private Button key9Button;
    private ImageButton deleteButton;

    private OnItemClickListener onItemClickListener;

    public NumberInputButtonView(Context context) {
        this(context, null);
    }

    public NumberInputButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberInputButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, ResourceHelper.getLayoutId("layout_number_input_btn_view"), this);
        key1Button = (Button) findViewById(ResourceHelper.getViewId("btn_key_1"));
        key2Button = (Button) findViewById(ResourceHelper.getViewId("btn_key_2"));
        key3Button = (Button) findViewById(ResourceHelper.getViewId("btn_key_3"));
        key4Button = (Button) findViewById(ResourceHelper.getViewId("btn_key_4"));
        key5Button = (Button) findViewById(ResourceHelper.getViewId("btn_key_5"));
        key6Button = (Button) findViewById(ResourceHelper.getViewId("btn_key_6"));
        key7Button = (Button) findViewById(ResourceHelper.getViewId("btn_key_7"));
        key8Button = (Button) findViewById(ResourceHelper.getViewId("btn_key_8"));
        key9Button = (Button) findViewById(ResourceHelper.getViewId("btn_key_9"));
        key0Button = (Button) findViewById(ResourceHelper.getViewId("btn_key_0"));
        deleteButton = (ImageButton) findViewById(ResourceHelper.getViewId("btn_key_delete"));

        // Every key shares this view's onClick, so the tags set below are the only thing that
        // tells the keys apart.
        key1Button.setOnClickListener(this);
        key2Button.setOnClickListener(this);
        key3Button.setOnClickListener(this);
        key4Button.setOnClickListener(this);
        key5Button.setOnClickListener(this);
        key6Button.setOnClickListener(this);
        key7Button.setOnClickListener(this);
        key8Button.setOnClickListener(this);
        key9Button.setOnClickListener(this);
        key0Button.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // set tag
        key1Button.setTag(new KeyItem(1, "1"));
        key2Button.setTag(new KeyItem(2, "2"));
        key3Button.setTag(new KeyItem(3, "3"));
        key4Button.setTag(new KeyItem(4, "4"));
        key5Button.setTag(new KeyItem(5, "5"));
        key6Button.setTag(new KeyItem(6, "6"));
        key7Button.setTag(new KeyItem(7, "7"));
        key8Button.setTag(new KeyItem(8, "8"));
        key9Button.setTag(new KeyItem(9, "9"));
        key0Button.setTag(new KeyItem(0, "0"));

        // Delete sends value -1, which the keypad listener in LoginInputView treats as a
        // backspace.
        deleteButton.setTag(new KeyItem(-1, "-1", true));
    }

    /**
     * Only one listener is kept: a new one replaces the old one, and null stops forwarding.
     */
    public void setOnItemClickListener(OnItemClickListener l) {
        this.onItemClickListener = l;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set. The cast relies on every button wired to
        // this handler having been tagged with a KeyItem in the constructor.
        if (onItemClickListener != null) {
            KeyItem item = (KeyItem) v.getTag();
            onItemClickListener.onItemClick(v, item);
        }
    }
}
