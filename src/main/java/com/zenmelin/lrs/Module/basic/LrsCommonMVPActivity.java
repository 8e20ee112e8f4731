/*
 * Gives presenter-driven screens a shared header with a back button, title and submit button,
 * above a content area and an optional bottom area. initCommon looks up these views by resource
 * name, routes header clicks to onBackClicked and onSubmitClicked, and then places the subclass's
 * content and bottom layouts into their containers. The presenter type P must implement
 * Resettable, and setHeader relies on initCommon having run first.
 */
package com.zenmelin.lrs.Module.basic;

import android.support.annotation.CallSuper;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenmelin.lrs.Base.BaseMvpActivity;
import com.zenmelin.lrs.Base.callback.Resettable;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.WolfImageView;

/**
 *
 * 通用页面设计Activity
 *
 */
public abstract class LrsCommonMVPActivity<P extends Resettable> extends BaseMvpActivity<P> {

    /**
     * These fields are package-private, so subclasses in other packages cannot reach the views
     * directly and must go through setHeader or setTitleAndSubmitIcon.
     */
    WolfImageView backButton;
    WolfImageView submitButton;
    FrameLayout contentView;
    FrameLayout bottomContentView;
    TextView titleView;

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("layout_base_page");
    }

    @Override
    @CallSuper
    protected void initCommon() {
        super.initCommon();
        backButton = findViewById(ResourceHelper.getViewId("btn_back"));
        submitButton = findViewById(ResourceHelper.getViewId("btn_submit"));
        contentView = findViewById(ResourceHelper.getViewId("contentView"));
        bottomContentView = findViewById(ResourceHelper.getViewId("bottom_content_view"));
        titleView = findViewById(ResourceHelper.getViewId("titleView"));

        // A listener is attached only when the layout has that button, but later header calls
        // assume both buttons exist.
        if(backButton != null)
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackClicked();
                }
            });

        if(submitButton != null)
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSubmitClicked();
                }
            });
        inflateLayouts();
    }

    private void inflateLayouts() {
        // A value of 0 leaves the container's existing children in place; any other id replaces
        // them with a freshly inflated view that has no parent.
        if (getContentLayoutId() != 0) {
            View view = getLayoutInflater().inflate(getContentLayoutId(), null);
            contentView.removeAllViews();
            contentView.addView(view);
        }

        if (getBottomLayoutId() != 0) {
            View view = getLayoutInflater().inflate(getBottomLayoutId(), null);
            bottomContentView.removeAllViews();
            bottomContentView.addView(view);
        }
    }

    public void setHeader(@DrawableRes int backResId, String title, @DrawableRes int submitResId) {
        // Hidden buttons become INVISIBLE rather than GONE, so they keep their width and the title
        // does not shift. An empty title, by contrast, is hidden with GONE.
        if (backResId > 0) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setImageResource(backResId);
        } else {
            backButton.setVisibility(View.INVISIBLE);
        }

        if (submitResId > 0) {
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setImageResource(submitResId);
        } else {
            submitButton.setVisibility(View.INVISIBLE);
        }

        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            title = shortenTitle(title);
            titleView.setText(title);
        }
    }

    private String shortenTitle(String title) {
        // Titles longer than six characters are cut to six characters plus an ellipsis; for
        // example, "ABCDEFGH" becomes "ABCDEF...".
        return title.length() > 6 ? title.subSequence(0, 6) + "..." : title;
    }

    public void setTitleAndSubmitIcon(String title, @DrawableRes int submitIcon) {
        setHeader(ResourceHelper.getDrawableId("ui_btn_return_01"), title, submitIcon);
    }

    /**
     * 内容布局id，有定义即替换
     * @return 布局id
     */
    @LayoutRes
    protected abstract int getContentLayoutId();

    @LayoutRes
    protected int getBottomLayoutId() {
        return 0;
    }

    public void onBackClicked() {
        onBackPressed();
    }

    public void onSubmitClicked() {
    }
}
