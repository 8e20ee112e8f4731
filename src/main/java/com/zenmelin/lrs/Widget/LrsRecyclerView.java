/*
 * Every constructor inflates the empty layout once, so setEmptyText works at any time. setAdapter
 * passes that view on only to BaseQuickAdapter instances, and other adapters get none.
 */
package com.zenmelin.lrs.Widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zenmelin.lrs.ResourceHelper;

/**
 * RecyclerView that supplies its own empty-state view to adapters of the BaseQuickAdapter type.
 */
public class LrsRecyclerView extends RecyclerView {

    private View emptyView;
    private GradientTextView emptyTextView;

    public LrsRecyclerView(Context context) {
        super(context);
        initEmptyView(context);
    }

    public LrsRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initEmptyView(context);
    }

    public LrsRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initEmptyView(context);
    }

    private void initEmptyView(Context context) {
        // The view is inflated with no parent, so it gets layout parameters only once an adapter
        // attaches it.
        emptyView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("layout_empty_view"), null);
        emptyTextView = (GradientTextView) emptyView.findViewById(ResourceHelper.getViewId("textView"));
    }

    public void setEmptyText(String text) {
        // The text can change before or after an adapter is set, because the adapter holds this
        // same view.
        emptyTextView.setText(text);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof com.chad.library.adapter.base.BaseQuickAdapter) {
            ((com.chad.library.adapter.base.BaseQuickAdapter) adapter).setEmptyView(emptyView);
        }
    }
}
