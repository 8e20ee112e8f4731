/*
 * Builds image loads through ImageLoader for avatar views and plain ImageViews, and every path
 * crops to fill the target and turns off the load animation. The avatar overloads differ only in
 * source (a URL string or a local File) and in whether they bind to a FragmentActivity or a plain
 * Context. They draw into the inner view returned by getAvatarView().
 */
package com.zenmelin.lrs.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.zenmelin.lrs.Widget.SimpleAvatarView;
import com.zenmelin.wolf.common.util.ImageLoader;
import com.zenmelin.wolf.common.util.KeyboardUtil;

import java.io.File;

public class AvatarLoader {

    public static void loadAvatar(FragmentActivity activity, SimpleAvatarView v, String url) {
        ImageLoader.with(activity).loadString(url).centerCrop().dontAnimate().into(v.getAvatarView());
    }

    public static void loadAvatar(FragmentActivity activity, SimpleAvatarView view, File file) {
        ImageLoader.with(activity).loadFile(file).centerCrop().dontAnimate().into(view.getAvatarView());
    }

    public static void loadAvatar(Context context, SimpleAvatarView view, String url) {
        ImageLoader.with(context).loadString(url).centerCrop().dontAnimate().into(view.getAvatarView());
    }

    /**
     * Picks the loader by runtime type: a String whose start matches one of the two literal
     * prefixes goes to loadString, any other String is parsed into a Uri, and an Integer is loaded
     * as a resource id; null or any other type loads nothing.
     */
    public static void loadImage(Context context, Object url, ImageView view) {
        if (url instanceof String) {
            String urlStr = (String) url;
            if (urlStr.startsWith("http//") || urlStr.startsWith("https//")) {
                ImageLoader.with(context).loadString(urlStr).centerCrop().dontAnimate().into(view);
            } else {
                ImageLoader.with(context).loadUri(Uri.parse(urlStr)).centerCrop().dontAnimate().into(view);
            }
        } else if (url instanceof Integer) {
            Integer urlInt = (Integer) url;
            // Resource images are resized to the full screen width and a fifth of the screen
            // height, so a 1080x1920 screen gives 1080x384.
            ImageLoader.with(context)
                    .loadResource(urlInt)
                    .centerCrop()
                    .override(KeyboardUtil.getScreenWidth(context), KeyboardUtil.getScreenHeight(context) / 5)
                    .dontAnimate()
                    .into(view);
        }
    }

    public static void loadImage(Context context, ImageView view, String url) {
        ImageLoader.with(context).loadString(url).centerCrop().dontAnimate().into(view);
    }
}
