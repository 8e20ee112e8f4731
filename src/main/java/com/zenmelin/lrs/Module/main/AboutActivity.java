/*
 * Shows the about screen: a title with no submit icon, the app name followed by a version string
 * fixed in code, and an image that counts taps. versionText is looked up in initCommon and written
 * in initListeners, so initCommon has to run first.
 */
package com.zenmelin.lrs.Module.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenmelin.lrs.Module.basic.LrsCommonMVCActivity;
import com.zenmelin.lrs.ResourceHelper;

public class AboutActivity extends LrsCommonMVCActivity {
    private int clickCount;
    private TextView versionText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected void initListeners() {
        versionText.setText(String.format("%s %s", ResourceHelper.getString("app_name"), "0.9.1"));
    }

    @Override
    protected void initViews() {
        findViewById(ResourceHelper.getViewId("imageView")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击计数, 满 7 次后归零
                clickCount++;
                // The counter wraps to zero on the seventh tap, so between taps it stays within 0
                // to 6.
                if (clickCount == 7) {
                    clickCount = 0;

                }
            }
        });
    }

    @Override
    protected void initCommon() {
        super.initCommon();
        setTitleAndSubmitIcon(ResourceHelper.getString("about"), -1);
        versionText = (TextView) findViewById(ResourceHelper.getViewId("tv_version"));
    }

    @Override
    protected int getContentLayoutId() {
        return ResourceHelper.getLayoutId("activity_about");
    }
}
