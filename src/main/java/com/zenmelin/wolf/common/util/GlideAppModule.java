package com.zenmelin.wolf.common.util;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

/**
 * Glide app module that turns off manifest parsing and keeps the default builder setup.
 */
public class GlideAppModule extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
    }
}
