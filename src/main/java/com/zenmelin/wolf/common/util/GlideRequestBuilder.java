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

/**
 * Request builder whose option setters keep the stored options as GlideRequestOptions, so the
 * typed setters can be chained on them.
 */
public class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.j<TranscodeType> implements Cloneable {

    /**
     * Short-named overrides forward to typed load methods, so either name returns this builder's
     * type.
     */
    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.j a(@Nullable Uri uri) {
        return loadUri(uri);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.j a(@NonNull com.bumptech.glide.g.g options) {
        return applyRequestOptions(options);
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
    public com.bumptech.glide.j a(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return loadResource(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.j a(@Nullable Object model) {
        return loadObject(model);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.j a(@Nullable String path) {
        return loadString(path);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.j b() {
        return cloneRequest();
    }

    @Override
    @CheckResult
    public Object clone() {
        return cloneRequest();
    }

    /**
     * Package-private, so builders come from GlideRequestManager.asType and the as- methods.
     */
    GlideRequestBuilder(@NonNull Glide glide, @NonNull com.bumptech.glide.k requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> diskCache(@NonNull com.bumptech.glide.c.b.i strategy) {
        // If the current options are already the subclass they are extended directly; otherwise
        // they are first copied into a new GlideRequestOptions so earlier settings survive.
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).diskCache(strategy);
        } else {
            // Assigning the result back to b keeps the change, since the options calls may return
            // a new instance rather than mutating.
            b = (new GlideRequestOptions()).applyOptions(b).diskCache(strategy);
        }
        // Returns this builder itself, not a copy, so the stored options of this instance are
        // changed in place.
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> placeholder(@DrawableRes int id) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).placeholder(id);
        } else {
            b = (new GlideRequestOptions()).applyOptions(b).placeholder(id);
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> error(@DrawableRes int id) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).error(id);
        } else {
            b = (new GlideRequestOptions()).applyOptions(b).error(id);
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).skipMemoryCache(skip);
        } else {
            b = (new GlideRequestOptions()).applyOptions(b).skipMemoryCache(skip);
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> override(int width, int height) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).override(width, height);
        } else {
            b = (new GlideRequestOptions()).applyOptions(b).override(width, height);
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> centerCrop() {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).centerCrop();
        } else {
            b = (new GlideRequestOptions()).applyOptions(b).centerCrop();
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> dontAnimate() {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).dontAnimate();
        } else {
            b = (new GlideRequestOptions()).applyOptions(b).dontAnimate();
        }
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> applyRequestOptions(@NonNull com.bumptech.glide.g.g options) {
        // Casting is valid only while the base returns this builder or a copy of the same runtime
        // class.
        return (GlideRequestBuilder) super.a(options);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> loadObject(@Nullable Object model) {
        return (GlideRequestBuilder) super.a(model);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> loadString(@Nullable String path) {
        return (GlideRequestBuilder) super.a(path);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> loadUri(@Nullable Uri uri) {
        return (GlideRequestBuilder) super.a(uri);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> loadFile(@Nullable File file) {
        return (GlideRequestBuilder) super.a(file);
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder<TranscodeType> loadResource(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequestBuilder) super.a(resourceId);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> cloneRequest() {
        return (GlideRequestBuilder) super.b();
    }
}
