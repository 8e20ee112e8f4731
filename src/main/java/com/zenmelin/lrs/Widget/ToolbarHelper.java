/*
 * Installs an AppCompat Toolbar as the activity's support action bar and offers chainable calls
 * for the back icon, the title and the background. titleMode decides whether the title goes to a
 * custom TextView inside the toolbar or to the action bar. A tap on the navigation icon finishes
 * the activity. With a null toolbar nothing is wired up, and every call below does nothing.
 */
package com.zenmelin.lrs.Widget;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.zenmelin.lrs.ResourceHelper;

public class ToolbarHelper implements View.OnClickListener {

    /**
     * Last real icon resource. Passing -1 to setNavigationIcon clears the icon without overwriting
     * this value, so setNavigationVisible(true) can bring the icon back.
     */
    private int navIconRes;
    private int titleMode;
    private Toolbar toolbar;
    /**
     * Found lazily on the first setTitle in mode 1, then cached.
     */
    private TextView titleView;
    private AppCompatActivity activity;
    private ActionBar actionBar;

    public ToolbarHelper(
            @Nullable Toolbar toolbar,
            @NonNull AppCompatActivity activity) {
        this.navIconRes = ResourceHelper.getDrawableId("ui_btn_return_01");
        if (toolbar != null) {
            this.toolbar = toolbar;
            this.activity = activity;
            // The action bar is read after setSupportActionBar, so it wraps this toolbar.
            this.activity.setSupportActionBar(this.toolbar);
            actionBar = this.activity.getSupportActionBar();
            setNavigationIcon(navIconRes);
            // 默认不显示返回按钮
            setNavigationVisible(false);
            // titleView is still null at this point, so this only turns off the action bar's own
            // title.
            setTitleMode(1);
            this.toolbar.setNavigationOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (activity != null) {
            activity.finish();
        }
    }

    public ToolbarHelper clearBackground() {
        if (toolbar != null) {
            toolbar.setBackgroundColor(Color.TRANSPARENT);
        }
        return this;
    }

    public ToolbarHelper setTitle(CharSequence title) {
        if (toolbar != null) {
            // In modes 0 and 2 no lookup happens, so the text goes to the action bar unless the
            // view was already found earlier.
            findTitleView();
            if (titleView != null) {
                titleView.setText(title);
            } else {
                if (actionBar != null) actionBar.setTitle(title);
            }
        }
        return this;
    }

    private void findTitleView() {
        if (titleView == null && titleMode == 1) {
            titleView = (TextView) toolbar.findViewById(ResourceHelper.getViewId("toolbar_title_view"));
            if (titleView == null) {
                throw new IllegalStateException("请使用R.toolbar_simple_layout,或者标题设置为R.id.toolbar_title_view");
            }
        }
    }

    public ToolbarHelper setNavigationVisible(boolean visible) {
        if(!visible) setNavigationIcon(-1);
        else  setNavigationIcon(navIconRes);
        return this;
    }

    /**
     * 0: 使用ActionBar标题; 1: 使用自定义标题控件; 2: 不显示标题
     */
    public ToolbarHelper setTitleMode(int mode) {
        if (toolbar != null) {
            this.titleMode = mode;
            // Only a titleView that has already been found is shown or hidden. Modes other than 0,
            // 1 and 2 are stored but change nothing.
            switch (titleMode) {
                case 1: {
                    if (titleView != null) titleView.setVisibility(View.VISIBLE);
                    if (actionBar != null) actionBar.setDisplayShowTitleEnabled(false);
                }
                break;
                case 0: {
                    if (titleView != null) titleView.setVisibility(View.GONE);
                    if (actionBar != null) actionBar.setDisplayShowTitleEnabled(true);
                }
                break;
                case 2: {
                    if (titleView != null) titleView.setVisibility(View.GONE);
                    if (actionBar != null) actionBar.setDisplayShowTitleEnabled(false);
                }
                break;
            }
        }
        return this;
    }

    public ToolbarHelper setNavigationIcon(@DrawableRes int res) {
        if(toolbar != null){
            // Example: setNavigationIcon(-1) leaves navIconRes as it is and passes null, which
            // removes the icon.
            if(res != -1) navIconRes = res;
            Drawable navigationIcon = null;
            if(res != -1){
                navigationIcon = AppCompatResources.getDrawable(toolbar.getContext(), res);
            }
            toolbar.setNavigationIcon(navigationIcon);
        }
        return this;
    }


}
