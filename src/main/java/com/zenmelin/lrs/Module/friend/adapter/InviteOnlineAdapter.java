/*
 * Binds follow-list users to invite rows by showing nickname and avatar and wiring the invite
 * button for the adapter's child-click callback; that button is labelled from the user's following
 * flag and disabled once it is set.
 */
package com.zenmelin.lrs.Module.friend.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmelin.lrs.Http.result.FollowUtils;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.SimpleAvatarView;
import com.zenmelin.lrs.util.AvatarLoader;

public class InviteOnlineAdapter extends BaseQuickAdapter<FollowUtils.FollowUser, BaseViewHolder> {
    public InviteOnlineAdapter() {
        super(ResourceHelper.getLayoutId("layout_item_invite_online"));
    }

    @Override
    protected void convert(BaseViewHolder helper, FollowUtils.FollowUser item) {
        SimpleAvatarView avatar = (SimpleAvatarView) helper.getView(ResourceHelper.getViewId("avatar"));
        helper.setText(ResourceHelper.getViewId("nickname"), item.nickname);
        AvatarLoader.loadAvatar(mContext, avatar, item.avatar);
        helper.addOnClickListener(ResourceHelper.getViewId("btn_invite"));
        TextView inviteBtn = (TextView) helper.getView(ResourceHelper.getViewId("btn_invite"));
        // The label key is picked by item.following, between "invited" and "invite".
        String text = ResourceHelper.getStringByFlag(item.following, "invited", "invite");
        inviteBtn.setText(text);
        // The button stays clickable only while following is false, so a row whose flag is already
        // set cannot fire another invite click.
        inviteBtn.setEnabled(!item.following);
    }
}
