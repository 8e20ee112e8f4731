/*
 * Subclass of Glide's RequestManager whose load and as calls return GlideRequestBuilder instead of
 * the base builder. Builder creation is redirected in one place, asType, which the overridden as
 * forwards to. asBitmap, asDrawable and the load variants call the superclass, which builds
 * through as, so their casts hold. setRequestOptions makes sure stored default options are always
 * a GlideRequestOptions, so builders made from them can use their typed option helpers directly.
 */
package com.zenmelin.wolf.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;

import java.io.File;

public class GlideRequestManager extends com.bumptech.glide.RequestManager {

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.RequestBuilder load(@Nullable Uri uri) {
        return loadUri(uri);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.RequestBuilder load(@Nullable File file) {
        return loadFile(file);
    }

    /**
     * Forwards to asType. The superclass builds its request builders through this method, so every
     * builder it makes becomes a GlideRequestBuilder.
     */
    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.RequestBuilder as(@NonNull Class resourceClass) {
        return asType(resourceClass);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.RequestBuilder load(@Nullable Integer resourceId) {
        return loadResource(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.RequestBuilder load(@Nullable String path) {
        return loadString(path);
    }

    public GlideRequestManager(@NonNull Glide glide, @NonNull com.bumptech.glide.manager.Lifecycle requestTracker, @NonNull com.bumptech.glide.manager.RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, requestTracker, treeNode, context);
    }

    /**
     * Creates the builder for the given result type, for example Bitmap or Drawable, sharing this
     * manager's Glide instance and context.
     */
    @NonNull
    @CheckResult
    public <ResourceType> GlideRequestBuilder<ResourceType> asType(@NonNull Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<Bitmap> asBitmap() {
        // super.asBitmap builds its builder through the overridden as, so the object really is a
        // GlideRequestBuilder and the cast succeeds.
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> loadString(@Nullable String path) {
        // The superclass load goes through asDrawable, so the result is a Drawable builder
        // carrying the given path.
        return (GlideRequestBuilder<Drawable>) super.load(path);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> loadUri(@Nullable Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.load(uri);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> loadFile(@Nullable File file) {
        return (GlideRequestBuilder<Drawable>) super.load(file);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> loadResource(@Nullable Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Override
    protected void setRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions options) {
        // Options that are already GlideRequestOptions are stored as they are. Any other
        // RequestOptions are copied into a new GlideRequestOptions first, so the stored defaults
        // always have this subclass's typed helpers.
        if (options instanceof GlideRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new GlideRequestOptions().applyOptions(options));
        }
    }
}
