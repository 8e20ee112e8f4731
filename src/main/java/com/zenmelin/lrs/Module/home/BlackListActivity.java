/*
 * Shows the blacklist screen. It adds a fresh BlackListFragment into the view with id contentView
 * during initCommon, and sets the blacklist title with no submit icon (-1). start opens the screen
 * from any Context.
 */
package com.zenmelin.lrs.Module.home;

import android.content.Context;
import android.content.Intent;

import com.zenmelin.lrs.Module.basic.LrsCommonMVCActivity;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.util.FragmentUtils;

/**
 * 黑名单界面
 */

public class BlackListActivity extends LrsCommonMVCActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, BlackListActivity.class));
    }

    @Override
    protected int getContentLayoutId() {
        return ResourceHelper.getLayoutId("layout_content");
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initCommon() {
        super.initCommon();
        setTitleAndSubmitIcon(ResourceHelper.getString("blacklist"), -1);
        // The fragment goes into the contentView id, so the layout returned by getContentLayoutId
        // has to contain a view with that id.
        FragmentUtils.addFragment(this, BlackListFragment.newInstance(), ResourceHelper.getViewId("contentView"));
    }

}
