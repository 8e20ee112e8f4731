/*
 * Shows one image, given by URL, full screen in a zoomable PhotoView. The page opens with a
 * shared-element transition from a tapped view and closes when the image is tapped. start builds
 * the intent and the transition, handleIntent reads the URL before initCommon loads it, and a
 * missing URL closes the page at once. Finishing plays a fade-out animation.
 */
package com.zenmelin.lrs.Module.basic;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.view.Window;

import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.zenmelin.lrs.Base.BaseActivity;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.util.ImageLoader;

public class PhotoViewActivity extends BaseActivity {

    private PhotoView photoView;
    private String url;

    @Override
    protected boolean setupWindow(Bundle savedInstanceState) {
        // Content transitions have to be requested before the window content is added, which is
        // why this runs in setupWindow; below Lollipop, a plain fade-in is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        } else {
            overridePendingTransition(ResourceHelper.getAnimId("fade_in"), 0);
        }
        return super.setupWindow(savedInstanceState);
    }

    @Override
    protected void handleIntent(Intent intent, Bundle savedInstanceState) {
        super.handleIntent(intent, savedInstanceState);
        if (intent != null) {
            url = intent.getStringExtra("url");
        }
    }

    @Override
    protected void initCommon() {
        super.initCommon();
        photoView = findViewById(ResourceHelper.getViewId("photoView"));

        // Without a URL there is nothing to show, so the page closes right away.
        if (url == null) {
            finish();
        } else {
            ImageLoader.with(this).load(url).into(photoView);
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("activity_photo_view");
    }

    @Override
    protected void initViews() {
        photoView.getAttacher().setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish, so any close that goes through finish, such as tapping the
        // image, plays the fade-and-scale exit.
        overridePendingTransition(0, ResourceHelper.getAnimId("fade_scale_out"));
    }

    public static void start(Activity activity, View target, String url) {
        Intent intent = new Intent(activity, PhotoViewActivity.class);
        intent.putExtra("url", url);
        // The transition name "avatar" must match the name set on the target view and on the photo
        // view in the layout, or the shared-element animation does not run.
        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, target, "avatar");
        ActivityCompat.startActivity(activity, intent, optionsCompat.toBundle());
    }
}
