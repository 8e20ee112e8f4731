/*
 * Plugs AvatarLoader into the banner library's image loading hook, so each banner image is loaded
 * with the given context, path and view.
 */
package com.zenmelin.lrs.Module.home.model;

import android.content.Context;
import android.widget.ImageView;

import com.zenmelin.lrs.util.AvatarLoader;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        AvatarLoader.loadImage(context, path, imageView);
    }
}
