/*
 * Turns the whole view into a retry button. Every constructor chains to the three-argument one, so
 * the click listener is installed whether the view is built in code or inflated from a layout. The
 * listener is read at tap time, so it may be set or replaced after construction.
 */
package com.zenmelin.lrs.Widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Empty or failed state of a page; a tap on it asks the listener to load again.
 */
public class EmptyView extends FrameLayout {

    /**
     * 重试监听，BaseActivity 实现
     */
    public interface OnRetryListener {
        void onRetry();
    }

    @Nullable private OnRetryListener retryListener;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, or after it is cleared with null, a tap does nothing.
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
    }

    public void setOnRetryListener(@Nullable OnRetryListener listener) {
        this.retryListener = listener;
    }
}
