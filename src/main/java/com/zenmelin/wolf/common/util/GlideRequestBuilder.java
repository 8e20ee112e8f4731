/*
 * Wraps Glide's RequestBuilder so that every chainable call hands back a GlideRequestBuilder,
 * which lets option helpers such as placeholder or diskCache be chained after load. The base-class
 * overrides (load, apply, clone) forward to typed methods that call the superclass and cast its
 * result back to this subclass. The option helpers share one pattern. They take the builder's
 * mutable options, turning them into a GlideRequestOptions if needed, apply the change, and
 * reassign the inherited requestOptions field.
 */
package com.zenmelin.wolf.common.util;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;

import java.io.File;

public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Forwards to loadUri so that callers holding the base type still get this subclass back.
     */
    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.RequestBuilder load(@Nullable Uri uri) {
        return loadUri(uri);
    }

    /**
     * Forwards to applyRequestOptions, which merges the given options into this builder.
     */
    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.RequestBuilder apply(@NonNull com.bumptech.glide.request.RequestOptions options) {
        return applyRequestOptions(options);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.RequestBuilder load(@Nullable File file) {
        return loadFile(file);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.RequestBuilder load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return loadResource(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.RequestBuilder load(@Nullable Object model) {
        return loadObject(model);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.RequestBuilder load(@Nullable String path) {
        return loadString(path);
    }

    /**
     * Forwards to cloneRequest, which returns the superclass clone typed as this subclass.
     */
    @Override
    @CheckResult
    public com.bumptech.glide.RequestBuilder clone() {
        return cloneRequest();
    }

    /**
     * Package-private, so builders are created by GlideRequestManager.asType rather than by
     * callers directly.
     */
    GlideRequestBuilder(@NonNull Glide glide, @NonNull com.bumptech.glide.RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> diskCache(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        // getMutableOptions yields options this builder may change. When they are already a
        // GlideRequestOptions, the typed diskCache is called on them directly. Otherwise the
        // current requestOptions are first copied into a new GlideRequestOptions so that the typed
        // method exists. Either way the field is reassigned and this builder is returned for
        // chaining.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).diskCache(strategy);
        } else {
            requestOptions = (new GlideRequestOptions()).applyOptions(requestOptions).diskCache(strategy);
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> placeholder(@DrawableRes int id) {
        // Same branch as diskCache; id is the drawable shown while the load is running.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).placeholder(id);
        } else {
            requestOptions = (new GlideRequestOptions()).applyOptions(requestOptions).placeholder(id);
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> error(@DrawableRes int id) {
        // Same branch as diskCache; id is the drawable shown when the load fails.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).error(id);
        } else {
            requestOptions = (new GlideRequestOptions()).applyOptions(requestOptions).error(id);
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        // Same branch as diskCache; true makes the request bypass the memory cache.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).skipMemoryCache(skip);
        } else {
            requestOptions = (new GlideRequestOptions()).applyOptions(requestOptions).skipMemoryCache(skip);
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> override(int width, int height) {
        // Same branch as diskCache; width and height fix the target size in pixels instead of
        // taking it from the view.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).override(width, height);
        } else {
            requestOptions = (new GlideRequestOptions()).applyOptions(requestOptions).override(width, height);
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> centerCrop() {
        // Same branch as diskCache, adding a center-crop transformation to the options.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).centerCrop();
        } else {
            requestOptions = (new GlideRequestOptions()).applyOptions(requestOptions).centerCrop();
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> dontAnimate() {
        // Same branch as diskCache, turning off the transition animation for this request.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).dontAnimate();
        } else {
            requestOptions = (new GlideRequestOptions()).applyOptions(requestOptions).dontAnimate();
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> applyRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions options) {
        // The cast holds because the superclass apply returns this same instance, whose runtime
        // type is GlideRequestBuilder.
        return (GlideRequestBuilder) super.apply(options);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> loadObject(@Nullable Object model) {
        // Like the other load variants, this records the model on this builder and returns it, so
        // the cast back to the subclass holds.
        return (GlideRequestBuilder) super.load(model);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> loadString(@Nullable String path) {
        return (GlideRequestBuilder) super.load(path);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> loadUri(@Nullable Uri uri) {
        return (GlideRequestBuilder) super.load(uri);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> loadFile(@Nullable File file) {
        return (GlideRequestBuilder) super.load(file);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> loadResource(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequestBuilder) super.load(resourceId);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> cloneRequest() {
        // Object.clone keeps the runtime class, so the copy is still a GlideRequestBuilder and the
        // cast succeeds.
        return (GlideRequestBuilder) super.clone();
    }
}
