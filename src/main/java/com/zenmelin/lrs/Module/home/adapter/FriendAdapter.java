/*
 * Binds each followed or following user to a friends-list row: nickname, avatar, and a relation
 * icon whose drawable level comes from item.relation. Taps on that icon go to the host through the
 * adapter's child-click callback.
 */
package com.zenmelin.lrs.Module.home.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmelin.lrs.Http.result.FollowUtils;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.SimpleAvatarView;
import com.zenmelin.lrs.util.AvatarLoader;

/**
 * 朋友列表adapter
 */
public class FriendAdapter extends BaseQuickAdapter<FollowUtils.FollowUser, BaseViewHolder> {

    /**
     * Stored from the constructor; convert does not read it.
     */
    private int type;

    public FriendAdapter(int type) {
        super(ResourceHelper.getLayoutId("layout_item_friends"));
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, FollowUtils.FollowUser item) {
        final SimpleAvatarView imageView = helper.getView(ResourceHelper.getViewId("avatar"));
        helper.setText(ResourceHelper.getViewId("nickname"), item.nickname);
        AvatarLoader.loadAvatar(mContext, imageView, item.avatar);
        helper.addOnClickListener(ResourceHelper.getViewId("relationView"));
        ImageView relationView = helper.getView(ResourceHelper.getViewId("relationView"));
        // setImageLevel picks a frame of a level-list drawable, so each relation value needs a
        // matching level range in the icon's drawable.
        relationView.setImageLevel(item.relation);
    }
}
