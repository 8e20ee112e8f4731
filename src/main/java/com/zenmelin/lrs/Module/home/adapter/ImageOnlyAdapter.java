/*
 * Shows each IndexHolder as one image, loading item.index as a resource. Unlike the other
 * adapters, layout and view ids come straight from R and not from name lookups.
 */
package com.zenmelin.lrs.Module.home.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmelin.lrs.Module.home.model.IndexHolder;
import com.zenmelin.lrs.R;
import com.zenmelin.wolf.common.util.ImageLoader;

import java.util.List;

public class ImageOnlyAdapter extends BaseQuickAdapter<IndexHolder, BaseViewHolder> {

    private Activity activity;

    public ImageOnlyAdapter(Activity activity, @Nullable List<IndexHolder> data) {
        super(R.layout.item_image_only, data);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, IndexHolder item) {
        ImageView image = helper.getView(R.id.image);
        // The memory and disk caches are both skipped, so every bind decodes the resource again.
        // dontAnimate stops recycled rows from fading in again each time they are bound.
        ImageLoader.with(activity).loadResource(item.index).dontAnimate().skipMemoryCache(true).diskCache(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(image);
    }
}
