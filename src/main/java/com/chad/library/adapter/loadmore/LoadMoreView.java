/*
 * Tracks one of four load-more states and turns it into the visibility of three child views in the
 * footer row. setLoadMoreStatus stores the state. convert, given a BaseViewHolder for the
 * getLayoutId layout, sets the loading, failure and end views so that at most one is shown.
 * Subclasses supply the layout and view ids. An end-view id of 0 means the layout has no end view,
 * and both convert and isLoadMoreEndGone respect that.
 */
package com.chad.library.adapter.loadmore;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 加载更多视图
 */
public abstract class LoadMoreView {
    /**加载更多视图-默认*/
    public static final int STATUS_DEFAULT = 1;
    /**加载更多视图-正在加载中*/
    public static final int STATUS_LOADING = 2;
    /**加载更多视图-加载失败*/
    public static final int STATUS_FAIL = 3;
    /**加载更多视图-加载完毕*/
    public static final int STATUS_END = 4;

    /**加载更多状态*/
    private int loadMoreStatus = STATUS_DEFAULT;
    /**
     * Read only through isLoadMoreEndGone, and only when an end view exists.
     */
    private boolean loadMoreEndGone = false;

    /**
     * 获取布局id
     * @return 布局id
     */
    @LayoutRes
    public abstract int getLayoutId();

    /**
     * 获取加载更多，加载中视图id
     * @return 加载更多，加载中视图id
     */
    @IdRes
    protected abstract int getLoadingViewId();

    /**
     * 获取加载更多，加载失败视图id
     * @return 加载更多，加载失败视图id
     */
    @IdRes
    protected abstract int getLoadFailViewId();

    /**
     * 获取加载更多，加载完毕视图id
     * @return 加载更多，加载完毕视图id
     */
    @IdRes
    protected abstract int getLoadEndViewId();

    /**
     * 设置加载更多状态
     * @param loadMoreStatus 加载更多状态
     */
    public void setLoadMoreStatus(int loadMoreStatus) {
        // Any int is accepted; a value other than the four STATUS constants makes convert leave
        // all views as they were.
        this.loadMoreStatus = loadMoreStatus;
    }

    /**
     * 获取加载更多状态
     * @return 加载更多状态
     */
    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    /**
     * 根据加载更多状态设置各加载更多视图的可见性
     * @param holder ViewHolder实例
     */
    public void convert(BaseViewHolder holder) {
        // The default status hides all three views, and each other status shows only its own view.
        switch (loadMoreStatus){
            case STATUS_DEFAULT:
                setLoadingViewVisible(holder,false);
                setLoadFailViewVisible(holder,false);
                setLoadEndViewVisible(holder,false);
                break;
            case STATUS_LOADING:
                setLoadingViewVisible(holder,true);
                setLoadFailViewVisible(holder,false);
                setLoadEndViewVisible(holder,false);
                break;
            case STATUS_FAIL:
                setLoadingViewVisible(holder,false);
                setLoadFailViewVisible(holder,true);
                setLoadEndViewVisible(holder,false);
                break;
            case STATUS_END:
                setLoadingViewVisible(holder,false);
                setLoadFailViewVisible(holder,false);
                setLoadEndViewVisible(holder,true);
                break;
        }
    }

    /**
     * 设置加载更多，加载中视图可见性
     * @param holder ViewHolder实例
     * @param visible true：可见，false：不可见
     */
    private void setLoadingViewVisible(BaseViewHolder holder, boolean visible) {
        holder.setVisible(getLoadingViewId(),visible);
    }

    /**
     * 设置加载更多，加载失败视图可见性
     * @param holder ViewHolder实例
     * @param visible true：可见，false：不可见
     */
    private void setLoadFailViewVisible(BaseViewHolder holder, boolean visible) {
        holder.setVisible(getLoadFailViewId(),visible);
    }

    /**
     * 设置加载更多，加载完毕视图可见性
     * @param holder ViewHolder实例
     * @param visible true：可见，false：不可见
     */
    private void setLoadEndViewVisible(BaseViewHolder holder, boolean visible) {
        int viewId = getLoadEndViewId();
        // A 0 id marks a layout without an end view, so it is skipped rather than passed to the
        // holder.
        if(viewId!=0){
            holder.setVisible(viewId,visible);
        }
    }

    /**
     * 设置数据全部加载完成后，是否隐藏加载更多视图
     * @param endGone true：隐藏，false：不隐藏
     */
    public final void setLoadMoreEndGone(boolean endGone) {
        this.loadMoreEndGone = endGone;
    }

    /**
     * 获取数据全部加载完成后，是否隐藏加载更多视图
     * @return 数据全部加载完成后，是否隐藏加载更多视图
     */
    public final boolean isLoadMoreEndGone(){
        int viewId = getLoadEndViewId();
        // Without an end view there is nothing to show when loading finishes, so the footer counts
        // as gone regardless of the flag.
        if(viewId==0){
            return true;
        }else {
            return loadMoreEndGone;
        }
    }

}
