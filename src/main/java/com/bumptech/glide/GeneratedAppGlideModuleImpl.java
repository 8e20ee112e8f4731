/*
 * Forwards Glide's generated-module hooks to one GlideAppModule created in the constructor, so all
 * options, component registrations and the manifest-parsing choice come from that module. No
 * module classes are excluded. The request manager factory replaces Glide's default, so each
 * RequestManager Glide builds through it is a GlideRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.zenmelin.wolf.common.util.GlideAppModule;
import com.zenmelin.wolf.common.util.GlideRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * The app's generated Glide module, which Glide looks up by this name: it applies GlideAppModule
 * and makes every Glide.with() return a GlideRequestManager, as ImageLoader expects.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * One instance serves every forwarding call, so applyOptions and registerComponents act on the
     * same module object.
     */
    private final GlideAppModule appGlideModule;

    public GeneratedAppGlideModuleImpl() {
        appGlideModule = new GlideAppModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Each build() call passes the glide, lifecycle, tree node and context Glide supplies
        // straight to GlideRequestManager, so the subclass stands in for the default
        // RequestManager wherever this factory is used.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                return new GlideRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
