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

/**
 * Request manager that hands out GlideRequestBuilder instances and ensures stored default options
 * are always GlideRequestOptions.
 */
public class GlideRequestManager extends com.bumptech.glide.k {

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.j a(@Nullable Uri uri) {
        return loadUri(uri);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.j a(@Nullable File file) {
        return loadFile(file);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.j a(@NonNull Class resourceClass) {
        return asType(resourceClass);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.j a(@Nullable Integer resourceId) {
        return loadResource(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.j a(@Nullable String path) {
        return loadString(path);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.j f() {
        return asBitmap();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.j g() {
        return asDrawable();
    }

    public GlideRequestManager(@NonNull Glide glide, @NonNull com.bumptech.glide.d.h requestTracker, @NonNull com.bumptech.glide.d.m treeNode, @NonNull Context context) {
        super(glide, requestTracker, treeNode, context);
    }

    @NonNull
    @CheckResult
    public <ResourceType> GlideRequestBuilder<ResourceType> asType(@NonNull Class<ResourceType> resourceClass) {
        // Builds the typed builder directly from the base fields a and b, passing this manager as
        // owner.
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<Bitmap> asBitmap() {
        // Cast holds only because the base builds its builders through asType, which this class
        // overrides to return GlideRequestBuilder.
        return (GlideRequestBuilder<Bitmap>) super.f();
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.g();
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> loadString(@Nullable String path) {
        return (GlideRequestBuilder<Drawable>) super.a(path);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> loadUri(@Nullable Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.a(uri);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> loadFile(@Nullable File file) {
        return (GlideRequestBuilder<Drawable>) super.a(file);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<Drawable> loadResource(@Nullable Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.a(resourceId);
    }

    @Override
    protected void a(@NonNull com.bumptech.glide.g.g options) {
        if (options instanceof GlideRequestOptions) {
            super.a(options);
        } else {
            super.a(new GlideRequestOptions().applyOptions(options));
        }
    }
}
