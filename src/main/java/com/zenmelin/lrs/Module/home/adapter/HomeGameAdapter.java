/*
 * Fills each home-screen game icon row with the GameItem's image resource and its label.
 */
package com.zenmelin.lrs.Module.home.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmelin.lrs.Module.home.model.GameItem;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.dialog.ItemAdapter;

/**
 * 首页游戏图标Adapter
 */
public class HomeGameAdapter extends ItemAdapter<GameItem, BaseViewHolder> {
    public HomeGameAdapter() {
        super(ResourceHelper.getLayoutId("item_home_game"));
    }

    @Override
    protected void convert(BaseViewHolder helper, GameItem item) {
        // item.image is a drawable resource id, set directly on the view through the helper.
        helper.setImageResource(ResourceHelper.getViewId("image"), item.image);
        helper.setText(ResourceHelper.getViewId("text"), item.text);
    }
}
