/*
 * Binds each GameModeItem to a home-screen tile, giving it its icon, an optional width-to-height
 * ratio and a dot marking the selected mode.
 */
package com.zenmelin.lrs.Module.home.adapter;

import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmelin.lrs.Module.home.model.GameModeItem;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.WolfImageView;

import java.util.List;

public class HomeAdapter extends BaseQuickAdapter<GameModeItem, BaseViewHolder> {

    public HomeAdapter(@Nullable List<GameModeItem> data) {
        super(ResourceHelper.getLayoutId("item_home"), data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GameModeItem item) {
        WolfImageView image = helper.getView(ResourceHelper.getViewId("imageView"));
        image.setImageResource(item.iconRes);
        // A ratio of 0 keeps the layout's own ratio. Any other value replaces it, for example 1.5f
        // becomes "1.5". This cast requires the image's parent to be a ConstraintLayout.
        if (item.aspectRatio != 0.0f) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) image.getLayoutParams();
            layoutParams.dimensionRatio = String.valueOf(item.aspectRatio);
            // Setting the params again makes the new ratio apply to the view.
            image.setLayoutParams(layoutParams);
        }
        image.setShowDot(item.selected);
    }
}
