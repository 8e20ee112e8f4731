/*
 * Layers a BurnView over a background image, both taken from an inflated layout. Burn calls are
 * passed straight to the BurnView, and a state number picks which background drawable is shown.
 */
package com.zenmelin.lrs.Widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenmelin.lrs.ResourceHelper;

public class PlayerBackgroundView extends FrameLayout {
    /**
     * Starts at -1, so the first setBackgroundState call with 0 or any other value except -1 loads
     * an image.
     */
    private int backgroundState = -1;
    private BurnView burnView;
    private ImageView backgroundView;

    public PlayerBackgroundView(@NonNull Context context) {
        this(context, null);
    }


    public PlayerBackgroundView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerBackgroundView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, ResourceHelper.getLayoutId("layout_player_background"), this);

        burnView = (BurnView) findViewById(ResourceHelper.getViewId("burnView"));
        backgroundView = (ImageView) findViewById(ResourceHelper.getViewId("backgroundView"));
    }

    /**
     * Hands the time straight to the inflated BurnView.
     */
    public void setBurnTime(long burnTime) {
        burnView.burn(burnTime);
    }

    public void cancelBurn() {
        burnView.cancelBurn();
    }
    /**
     * 设置背景 <br/>
     * 0 使用 ui_frame_play02，其他值使用 ui_frame_play01
     */
    public void setBackgroundState(int state) {
        // Nothing is reloaded when the state has not changed. Only the number is compared, so
        // going from 5 to 3 still reloads ui_frame_play01 even though the image stays the same.
        if (backgroundState != state) {
            backgroundState = state;
            if (state == 0) {
                backgroundView.setImageResource(ResourceHelper.getDrawableId("ui_frame_play02"));
            } else {
                backgroundView.setImageResource(ResourceHelper.getDrawableId("ui_frame_play01"));
            }
        }
    }
}
