/*
 * A constraint layout that shows a circular avatar on a fixed background. The constructor inflates
 * the layout, finds the avatar view and sets the background, and setAvatarUrl hands the URL to
 * AvatarLoader for that view.
 */
package com.zenmelin.lrs.Module.game.wolf.base.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.util.AvatarLoader;

import de.hdodenhof.circleimageview.CircleImageView;

public class WatchIDView extends ConstraintLayout {

    private final CircleImageView avatarView;

    public WatchIDView(Context context) {
        this(context, null);
    }

    public WatchIDView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatchIDView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, ResourceHelper.getLayoutId("layout_watch_identity"), this);
        avatarView = (CircleImageView) findViewById(ResourceHelper.getViewId("circleAvatar"));
        // The background is set in code after inflating, so it replaces any background given in
        // XML.
        setBackgroundResource(ResourceHelper.getDrawableId("ui_bg_picture_sousuodiwen000"));
    }

    public void setAvatarUrl(String url) {
        AvatarLoader.loadImage(getContext(), avatarView, url);
    }
}
