package com.zenmelin.lrs.Module.home.adapter;

import com.chad.library.a.a.b_2;
import com.chad.library.a.a.d_2;

import com.zenmelin.lrs.Http.result.UserSummaryResponse.UserSummary;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.util.AvatarLoader;

import de.hdodenhof.circleimageview.CircleImageView;

public class BlackManAdapter extends b_2<UserSummary, d_2> {

    /**
     * The layout is looked up by name at runtime, so a missing "item_black_man" layout only shows
     * up when this adapter is constructed.
     */
    public BlackManAdapter() {
        super(ResourceHelper.getLayoutId("item_black_man"));
    }

    @Override
    protected void a(d_2 helper, UserSummary item) {
        CircleImageView avatar = helper.b(ResourceHelper.getViewId("avatar"));
        helper.a(ResourceHelper.getViewId("nickname"), item.nickname);
        AvatarLoader.loadImage(k, avatar, item.avatar);
        helper.a(ResourceHelper.getViewId("btn_save"));
    }
}
