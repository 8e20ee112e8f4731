package com.zenmelin.wolf.common.util;

import android.content.Context;

import com.bumptech.glide.e_2;

/**
 * Glide app module that returns false from c() and keeps the default builder setup.
 */
public class GlideAppModule extends com.bumptech.glide.e.a_2 {

    @Override
    public boolean c() {
        return false;
    }

    @Override
    public void a(Context context, e_2 builder) {
        super.a(context, builder);
    }
}
