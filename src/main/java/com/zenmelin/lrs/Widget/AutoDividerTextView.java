/*
 * Reformats its own text whenever it changes: spaces are stripped and the characters are regrouped
 * as a group of three followed by groups of four, joined by divider. The watcher calls setText on
 * its own view, so a guard flag skips the change event that this call causes.
 */
package com.zenmelin.lrs.Widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.zenmelin.wolf.common.listener.SimpleTextWatcher;

public class AutoDividerTextView extends AppCompatTextView {

    private String divider = " ";
    /**
     * When false, text changes pass through without regrouping.
     */
    public boolean autoDivide = true;

    public AutoDividerTextView(Context context) {
        this(context, null);
    }

    public AutoDividerTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoDividerTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.addTextChangedListener(new SimpleTextWatcher() {
            private boolean updating;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText below re-enters this method synchronously; this branch absorbs that
                // nested call and resets the flag.
                if (updating) {
                    updating = false;
                } else {
                    updating = true;
                    if (autoDivide) {
                        /*
                         对于不合理的修改，自动修复(开启先决条件：autoDivide == true)
                         ** ---************ 空格（如果有空格要去除，然后再处理样式）
                         */
                        int i = 0;
                        String content = "";
                        // Removing spaces first also removes the dividers added earlier, since
                        // divider is a single space.
                        final String newCode = s.toString().replace(" ", "");
                        if (3 < newCode.length()) {
                            content = content + newCode.substring(0, 3) + AutoDividerTextView.this.divider;
                            i = 3;
                        }
                        // The strict comparisons leave the last group without a trailing divider.
                        // Twelve characters 123456789012 become "123 4567 8901 2", seven become
                        // "123 4567", and three stay unchanged.
                        while (4 + i < newCode.length()) {
                            content = content + newCode.substring(i, i + 4) + AutoDividerTextView.this.divider;
                            i += 4;
                        }
                        content = content + newCode.substring(i, newCode.length());
                        setText(content);
                    }
                }
            }
        });
    }


}
