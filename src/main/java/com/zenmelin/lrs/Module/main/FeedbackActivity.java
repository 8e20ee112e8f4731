/*
 * Shows a feedback screen with a title and no submit icon, built only from the layout_feedback
 * layout; it adds no views or listeners of its own, and start opens it.
 */
package com.zenmelin.lrs.Module.main;

import android.app.Activity;
import android.content.Intent;

import com.zenmelin.lrs.Module.basic.LrsCommonMVCActivity;
import com.zenmelin.lrs.ResourceHelper;

public class FeedbackActivity extends LrsCommonMVCActivity {
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }

    @Override
    protected int getContentLayoutId() {
        return ResourceHelper.getLayoutId("layout_feedback");
    }

    @Override
    protected void initCommon() {
        super.initCommon();
        setTitleAndSubmitIcon(ResourceHelper.getString("feedback"), -1);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }
}
