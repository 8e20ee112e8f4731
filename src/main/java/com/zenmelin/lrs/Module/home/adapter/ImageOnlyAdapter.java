package com.zenmelin.lrs.Module.home.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.a.a.b_2;
import com.chad.library.a.a.d_2;
import com.zenmelin.lrs.Module.home.model.IndexHolder;
import com.zenmelin.lrs.R;
import com.zenmelin.wolf.common.util.ImageLoader;

import java.util.List;

public class ImageOnlyAdapter extends b_2<IndexHolder, d_2> {

    private Activity activity;

    /**
     * data may be null. The activity is kept because every bind loads its image with it.
     */
    public ImageOnlyAdapter(Activity activity, @Nullable List<IndexHolder> data) {
        super(R.layout.item_image_only, data);
        this.activity = activity;
    }

    @Override
    protected void a(d_2 helper, IndexHolder item) {
        ImageView image = helper.b(R.id.image);
        // item.index is passed as the image source for each row.
        ImageLoader.with(activity).b(item.index).d().a(true).a(com.bumptech.glide.c.b.i.b).a(image);
    }
}
