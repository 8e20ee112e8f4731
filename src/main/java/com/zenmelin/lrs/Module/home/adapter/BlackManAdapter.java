/*
 * Binds each UserSummary to one row of a list, showing its nickname and avatar, and registers a
 * click on the row's btn_save view so the host that owns this adapter receives the tap through the
 * adapter's child-click callback.
 */
package com.zenmelin.lrs.Module.home.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.zenmelin.lrs.Http.result.UserSummaryResponse.UserSummary;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.util.AvatarLoader;

import de.hdodenhof.circleimageview.CircleImageView;

public class BlackManAdapter extends BaseQuickAdapter<UserSummary, BaseViewHolder> {

    public BlackManAdapter() {
        super(ResourceHelper.getLayoutId("item_black_man"));
    }

    @Override
    protected void convert(BaseViewHolder helper, UserSummary item) {
        // The avatar view is fetched first because AvatarLoader needs the view itself, while the
        // nickname can be set through the helper by id.
        CircleImageView avatar = helper.getView(ResourceHelper.getViewId("avatar"));
        helper.setText(ResourceHelper.getViewId("nickname"), item.nickname);
        AvatarLoader.loadImage(mContext, avatar, item.avatar);
        helper.addOnClickListener(ResourceHelper.getViewId("btn_save"));
    }
}
