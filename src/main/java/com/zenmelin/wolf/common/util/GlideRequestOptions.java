/*
 * Subclass of Glide's RequestOptions whose setters all return GlideRequestOptions, so option
 * chains keep this type. Each final helper calls the matching superclass method and casts the
 * result. The cast relies on the superclass returning either this instance or a clone of it, and a
 * clone keeps the runtime class. The base-class methods are overridden to forward to these
 * helpers, some under different names, for example sizeMultiplier to alpha and priority to decode.
 * That means code holding the base type also reaches them. GlideRequestBuilder and
 * GlideRequestManager convert plain options into this class through applyOptions.
 */
package com.zenmelin.wolf.common.util;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;

public final class GlideRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    /**
     * Forwards to cloneOptions, so a base-typed clone is still a GlideRequestOptions.
     */
    @Override
    @CheckResult
    public com.bumptech.glide.request.RequestOptions clone() {
        return cloneOptions();
    }

    /**
     * Forwards to alpha, which sets the size multiplier; a value of 0.5 loads the image at half
     * its target width and height.
     */
    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float value) {
        return alpha(value);
    }

    /**
     * Forwards to applyStrategy, which sets how the image is downsampled while decoding.
     */
    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions downsample(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return applyStrategy(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions set(@NonNull com.bumptech.glide.load.Option option, @NonNull Object value) {
        // Forwards to setOption, which stores a value for a typed Glide option.
        return setOption(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions apply(@NonNull com.bumptech.glide.request.RequestOptions options) {
        // Forwards to applyOptions, which merges the other options into these.
        return applyOptions(options);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions priority(@NonNull Priority transformation) {
        // Forwards to the decode(Priority) overload, which sets the request priority; it is
        // separate from decode(Class) below.
        return decode(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions onlyRetrieveFromCache(boolean flag) {
        // Forwards to applyFlag. True makes the load use only cached data, so a cache miss fails
        // instead of fetching.
        return applyFlag(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return diskCache(strategy);
    }

    /**
     * Forwards to withResourceClass, which sets the class the resource is decoded into.
     */
    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions decode(@NonNull Class resourceClass) {
        return withResourceClass(resourceClass);
    }

    /**
     * Forwards to withCenterCrop, the optional center crop, which is applied only where a matching
     * transformation is registered for the resource type.
     */
    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions optionalCenterCrop() {
        return withCenterCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions optionalFitCenter() {
        return withFitCenter();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions alpha(@FloatRange(from = 0.0, to = 1.0) float value) {
        // Calls the superclass sizeMultiplier; the annotated range is 0.0 to 1.0.
        return (GlideRequestOptions) super.sizeMultiplier(value);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions applyFlag(boolean flag) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions diskCache(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions decode(@NonNull Priority transformation) {
        // Calls the superclass priority despite the method name.
        return (GlideRequestOptions) super.priority(transformation);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions placeholder(@DrawableRes int id) {
        return (GlideRequestOptions) super.placeholder(id);
    }

    // 图片加载失败时显示的图片
    @NonNull
    @CheckResult
    public final GlideRequestOptions error(@DrawableRes int id) {
        return (GlideRequestOptions) super.error(id);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    /**
     * Width and height are pixel sizes that replace the size otherwise taken from the target view.
     */
    @NonNull
    @CheckResult
    public final GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions format(@NonNull com.bumptech.glide.load.DecodeFormat decodeFormat) {
        return (GlideRequestOptions) super.format(decodeFormat);
    }

    /**
     * Object.clone keeps the runtime class, so the cast back to GlideRequestOptions holds.
     */
    @CheckResult
    public final GlideRequestOptions cloneOptions() {
        return (GlideRequestOptions) super.clone();
    }

    /**
     * The type parameter ties the value type to the option's type, which the overridden set does
     * not check.
     */
    @NonNull
    @CheckResult
    public final <T> GlideRequestOptions setOption(@NonNull com.bumptech.glide.load.Option<T> option, @NonNull T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withResourceClass(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions applyStrategy(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions transform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    /**
     * Copies the given options' settings onto this object and returns it typed; the builder and
     * manager use it to turn plain RequestOptions into this class.
     */
    @NonNull
    @CheckResult
    public final GlideRequestOptions applyOptions(@NonNull com.bumptech.glide.request.RequestOptions options) {
        return (GlideRequestOptions) super.apply(options);
    }

    /**
     * After locking, further changes to this object throw unless autoClone is also on.
     */
    @NonNull
    public final GlideRequestOptions lock() {
        return (GlideRequestOptions) super.lock();
    }

    /**
     * Once auto-clone is on, later changes are applied to copies, and this instance keeps its
     * current settings.
     */
    @NonNull
    public final GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.autoClone();
    }
}
