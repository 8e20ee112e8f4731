// Stand-in for youth Banner 1.4.x's loader.ImageLoader, which no registry here serves: only the
// member this project implements (displayImage).
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Loads one banner image (path: whatever the banner was given, e.g. a URL) into imageView. */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
