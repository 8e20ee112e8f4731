package com.zenmelin.wolf.common.util;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.h_2;

/**
 * Options subclass whose overrides of the short-named base methods forward to named methods, and
 * whose named methods call the base and cast back, so a chain stays typed as GlideRequestOptions.
 */
public final class GlideRequestOptions extends com.bumptech.glide.g.g implements Cloneable {

    /**
     * Each short-named override routes through the typed method, so callers using either name
     * reach the same base behaviour.
     */
    @Override
    @CheckResult
    public com.bumptech.glide.g.g a() {
        // Cloning goes through cloneOptions so the copy is cast to this subclass, not left as the
        // base type.
        return cloneOptions();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.g.g a(@FloatRange(from = 0.0, to = 1.0) float value) {
        return alpha(value);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.g.g a(@DrawableRes int id) {
        return placeholder(id);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.g.g a(int width, int height) {
        return override(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.g.g a(@NonNull com.bumptech.glide.c.d.a.j strategy) {
        return applyStrategy(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.g.g a(@NonNull com.bumptech.glide.c.i option, @NonNull Object value) {
        return setOption(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.g.g a(@NonNull com.bumptech.glide.c.m transformation) {
        return transform(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.g.g a(@NonNull com.bumptech.glide.g.g options) {
        return applyOptions(options);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.g.g a(@NonNull h_2 transformation) {
        return decode(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.g.g a(boolean flag) {
        return applyFlag(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.g.g b(@DrawableRes int id) {
        return error(id);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.g.g b(@NonNull com.bumptech.glide.c.b.i strategy) {
        return diskCache(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.g.g b(@NonNull com.bumptech.glide.c.h decodeFormat) {
        return format(decodeFormat);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.g.g b(@NonNull Class resourceClass) {
        return withResourceClass(resourceClass);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.g.g b(boolean skip) {
        return skipMemoryCache(skip);
    }

    /**
     * Object.clone is redirected to the same typed copy as a(), so both paths return a
     * GlideRequestOptions.
     */
    @Override
    @CheckResult
    public Object clone() {
        return cloneOptions();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.g.g d() {
        return withCenterCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.g.g e() {
        return centerCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.g.g f() {
        return withFitCenter();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.g.g g() {
        return fitCenter();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.g.g h() {
        return dontAnimate();
    }

    @Override
    @NonNull
    public com.bumptech.glide.g.g i() {
        return lock();
    }

    @Override
    @NonNull
    public com.bumptech.glide.g.g j() {
        return autoClone();
    }

    /**
     * Each named method casts the base result to this class; that holds only while the base
     * returns this instance or a copy of the same runtime class.
     */
    @NonNull
    @CheckResult
    public final GlideRequestOptions alpha(@FloatRange(from = 0.0, to = 1.0) float value) {
        // Alpha is annotated to the range 0.0 to 1.0 inclusive.
        return (GlideRequestOptions) super.a(value);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions applyFlag(boolean flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions diskCache(@NonNull com.bumptech.glide.c.b.i strategy) {
        return (GlideRequestOptions) super.b(strategy);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions decode(@NonNull h_2 transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions placeholder(@DrawableRes int id) {
        return (GlideRequestOptions) super.a(id);
    }

    // 图片加载失败时显示的图片
    @NonNull
    @CheckResult
    public final GlideRequestOptions error(@DrawableRes int id) {
        return (GlideRequestOptions) super.b(id);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.b(skip);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions override(int width, int height) {
        // Width and height are passed to the base unchanged, with no check here on zero or
        // negative sizes.
        return (GlideRequestOptions) super.a(width, height);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions format(@NonNull com.bumptech.glide.c.h decodeFormat) {
        return (GlideRequestOptions) super.b(decodeFormat);
    }

    @CheckResult
    public final GlideRequestOptions cloneOptions() {
        return (GlideRequestOptions) super.a();
    }

    @NonNull
    @CheckResult
    public final <T> GlideRequestOptions setOption(@NonNull com.bumptech.glide.c.i<T> option, @NonNull T value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withResourceClass(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions) super.b(resourceClass);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions applyStrategy(@NonNull com.bumptech.glide.c.d.a.j strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withCenterCrop() {
        return (GlideRequestOptions) super.d();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.e();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withFitCenter() {
        return (GlideRequestOptions) super.f();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.g();
    }

    /**
     * Only bitmap transformations are accepted through this typed entry.
     */
    @NonNull
    @CheckResult
    public final GlideRequestOptions transform(@NonNull com.bumptech.glide.c.m<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.h();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions applyOptions(@NonNull com.bumptech.glide.g.g options) {
        return (GlideRequestOptions) super.a(options);
    }

    @NonNull
    public final GlideRequestOptions lock() {
        return (GlideRequestOptions) super.i();
    }

    @NonNull
    public final GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.j();
    }
}
