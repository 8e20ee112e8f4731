package com.zenmelin.wolf.common.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Entry point for image loading, like Glide's generated GlideApp: each with() returns the
 * GlideRequestManager bound to the given scope's lifecycle, whose builders are
 * GlideRequestBuilder.
 *
 * <p>The cast holds only while Glide creates its request managers through a factory that builds
 * GlideRequestManager (the generated module for GlideAppModule).
 */
public final class ImageLoader {

    /**
     * No instances; only the static entry points are used.
     */
    private ImageLoader() {
    }

    @NonNull
    public static GlideRequestManager with(@NonNull Context context) {
        // An application context ties requests to the application lifecycle, so they outlive any
        // single screen.
        return (GlideRequestManager) Glide.with(context);
    }

    @NonNull
    public static GlideRequestManager with(@NonNull Activity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }

    @NonNull
    public static GlideRequestManager with(@NonNull FragmentActivity activity) {
        // Kept apart from the Activity overload so Glide uses its FragmentActivity lifecycle.
        return (GlideRequestManager) Glide.with(activity);
    }
}
