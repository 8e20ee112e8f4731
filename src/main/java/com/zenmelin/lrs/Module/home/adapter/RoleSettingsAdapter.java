/*
 * Shows each IconResource as a role icon together with a count label.
 */
package com.zenmelin.lrs.Module.home.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmelin.lrs.Module.game.wolf.base.bean.IconResource;
import com.zenmelin.lrs.ResourceHelper;

import java.util.List;

public class RoleSettingsAdapter extends BaseQuickAdapter<IconResource, BaseViewHolder> {

    public RoleSettingsAdapter(@Nullable List<IconResource> data) {
        super(ResourceHelper.getLayoutId("item_settings_role"), data);
    }

    @Override
    protected void convert(BaseViewHolder helper, IconResource item) {
        TextView roleView = helper.getView(ResourceHelper.getViewId("roleView"));
        ImageView roleImageView = helper.getView(ResourceHelper.getViewId("roleImageView"));
        roleImageView.setImageResource(item.iconRes);
        // The label is "x" followed by the level, for example iconLevel 3 displays as "x3".
        roleView.setText(String.format("x%d", item.iconLevel));
    }
}
