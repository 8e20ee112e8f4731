/*
 * A FrameLayout whose visibility changes are copied onto its direct children.
 */
package com.zenmelin.lrs.Module.game.wolf.base.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class VideoSurfaceView extends FrameLayout {

    public VideoSurfaceView(@NonNull Context context) {
        super(context);
    }

    public VideoSurfaceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoSurfaceView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Only children present at the time of the call are changed. A child added later keeps its
        // own visibility, and deeper descendants are not touched here.
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            childAt.setVisibility(visibility);
        }
    }
}
