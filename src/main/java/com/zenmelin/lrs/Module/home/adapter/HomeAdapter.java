package com.zenmelin.lrs.Module.home.adapter;

import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;

import com.chad.library.a.a.b_2;
import com.chad.library.a.a.d_2;
import com.zenmelin.lrs.Module.home.model.GameModeItem;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.WolfImageView;

import java.util.List;

public class HomeAdapter extends b_2<GameModeItem, d_2> {

    public HomeAdapter(@Nullable List<GameModeItem> data) {
        super(ResourceHelper.getLayoutId("item_home"), data);
    }

    @Override
    protected void a(d_2 helper, GameModeItem item) {
        WolfImageView image = helper.b(ResourceHelper.getViewId("imageView"));
        image.setImageResource(item.iconRes);
        // An aspect ratio of 0 keeps the layout's own ratio. Otherwise a value such as 1.5f
        // becomes the constraint dimensionRatio "1.5".
        if (item.aspectRatio != 0.0f) {
            // This cast requires imageView to be a direct child of a ConstraintLayout; otherwise
            // it throws ClassCastException.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) image.getLayoutParams();
            layoutParams.dimensionRatio = String.valueOf(item.aspectRatio);
            image.setLayoutParams(layoutParams);
        }
        image.setShowDot(item.selected);
    }
}
