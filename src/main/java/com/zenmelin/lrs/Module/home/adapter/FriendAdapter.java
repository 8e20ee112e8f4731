package com.zenmelin.lrs.Module.home.adapter;

import android.widget.ImageView;

import com.chad.library.a.a.b_2;
import com.chad.library.a.a.d_2;
import com.zenmelin.lrs.Http.result.FollowUtils;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.SimpleAvatarView;
import com.zenmelin.lrs.util.AvatarLoader;

/**
 * 朋友列表adapter
 */
public class FriendAdapter extends b_2<FollowUtils.FollowUser, d_2> {

    private int type;

    public FriendAdapter(int type) {
        super(ResourceHelper.getLayoutId("layout_item_friends"));
        this.type = type;
    }

    @Override
    protected void a(d_2 helper, FollowUtils.FollowUser item) {
        final SimpleAvatarView imageView = helper.b(ResourceHelper.getViewId("avatar"));
        helper.a(ResourceHelper.getViewId("nickname"), item.nickname);
        AvatarLoader.loadAvatar(k, imageView, item.avatar);
        helper.a(ResourceHelper.getViewId("relationView"));
        ImageView relationView = helper.b(ResourceHelper.getViewId("relationView"));
        // The relation value picks the drawable level of relationView, so its level list must
        // cover every value item.relation can take.
        relationView.setImageLevel(item.relation);
    }
}
