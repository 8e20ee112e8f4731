/*
 * Paged list fragment with pull-to-refresh and adapter load-more. Pages are requested by cursor:
 * lastKey is null for the first page and otherwise holds the previous page's next value. Every
 * request goes through loadPage into requestPage, and the shared DataSubscriber passes results to
 * handleResult or onLoadError. A first load starts in one of two ways: when isAutoLoad is true,
 * loadData starts it each time the fragment is visible and empty; otherwise initData starts one
 * load after the view is created. Every outcome ends in stopLoading, setLoadState or both, which
 * set the spinner, the adapter's load-more footer and the refresh gesture.
 */
package com.zenmelin.lrs.Base;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmelin.lrs.Base.callback.Resettable;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.PageResult;
import com.zenmelin.lrs.Http.rx.BaseObserver;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.LrsRecyclerView;
import com.zenmelin.wolf.common.util.NetworkUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collection;
import java.util.List;

public abstract class BaseRecyclerFragment<E, AD extends BaseQuickAdapter<E, BaseViewHolder>, P extends Resettable>
        extends BaseMvpLazyFragment<P> {

    private AD adapter;
    /**
     * Null means the next response is treated as a refresh and replaces the adapter data; refresh
     * and the pull gesture reset it to null.
     */
    private String lastKey;
    private int pageSize;
    /**
     * Created once in initView and reused as the observer for every page request.
     */
    private BaseRecyclerFragment.DataSubscriber subscriber;
    LrsRecyclerView recyclerView;
    @Nullable SwipeRefreshLayout refreshLayout;

    private boolean viewCreated;
    /**
     * False while a refresh is pending, and set true by stopLoading. onHiddenChanged uses it to
     * restore the spinner when the fragment is shown again before the load ends.
     */
    private boolean loadFinished;

    public LrsRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public AD getAdapter() {
        return adapter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // This runs before onViewCreated, so initView has not yet set adapter or refreshLayout.
        // They are still null at this loadData call, and the delayed runnable in loadData reads
        // them only later.
        this.viewCreated = true;
        loadData();
        return view;
    }

    @Override
    public void loadData() {
        // Skips the load when the fragment is not visible or has no view, when auto-load is off,
        // when the adapter already holds items (so returning to a tab keeps its list), or when a
        // refresh is already running. Example: visible, view created, auto-load on, adapter empty
        // and not refreshing, so the load goes ahead.
        if (!isVisible || !viewCreated || !isAutoLoad()
                || (adapter != null && adapter.getData().size() > 0)
                || (refreshLayout != null && refreshLayout.isRefreshing())) {
            return;
        }
        onPreLoad();
        // The Handler is created on the calling thread's looper, so the runnable runs on that same
        // thread after 300 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }
                startAutoLoad();
            }
        }, 300);
    }

    protected void onPreLoad() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            if (refreshLayout != null) {
                // When hidden, the spinner is stopped and its animation cleared.
                refreshLayout.setRefreshing(false);
                refreshLayout.destroyDrawingCache();
                refreshLayout.clearAnimation();
            }
        } else {
            // When shown again, the spinner is restored only if the load has not finished.
            if (refreshLayout != null && !loadFinished) {
                refreshLayout.setRefreshing(true);
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        recyclerView = (LrsRecyclerView) view.findViewById(ResourceHelper.getViewId("recyclerView"));
        refreshLayout = (SwipeRefreshLayout) view.findViewById(ResourceHelper.getViewId("swipeRefreshLayout"));
        setupRefresh();
        setupRecyclerView();
        // Read once here; later changes to getPageSize do not affect requests made by this
        // instance.
        pageSize = getPageSize();
        subscriber = new DataSubscriber();
    }

    private void setupRecyclerView() {
        adapter = createAdapter();
        recyclerView.setLayoutManager(createLayoutManager());
        onAdapterAttached(recyclerView.getLayoutManager(), adapter);
        RecyclerView.ItemDecoration itemDecoration = createItemDecoration();
        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }
        recyclerView.setAdapter(adapter);
        // The adapter starts load-more when this many items remain, which here is one page.
        adapter.setPreLoadNumber(getPageSize());
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setEmptyText(ResourceHelper.getString("no_data"));
    }

    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    protected void onAdapterAttached(RecyclerView.LayoutManager layoutManager, AD adapter) {

    }

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    protected abstract AD createAdapter();

    protected boolean isRefreshEnabled() {
        return true;
    }

    private void setupRefresh() {
        if (!isRefreshEnabled()) {
            if (refreshLayout != null) {
                refreshLayout.setEnabled(false);
            }
        }
    }

    @Override
    protected void initData() {
        // One first load, only when auto-load is off and a refresh layout exists; otherwise
        // nothing is loaded until the user refreshes or load-more fires.
        if (!isAutoLoad() && refreshLayout != null) {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    loadFirstPage();
                }
            }, 300);
        }
    }

    private void loadFirstPage() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            adapter.setEnableLoadMore(true);
        }
        // Offline, loadPage shows the toast, stops the spinner and sets the retry state.
        loadPage();
    }

    private class OnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            lastKey = null;
            loadFinished = false;
            loadPage();
        }
    }

    private class LoadMoreListener implements BaseQuickAdapter.RequestLoadMoreListener {

        @Override
        public void onLoadMoreRequested() {
            if (refreshLayout != null) {
                // Disables pull-to-refresh while a page is being appended; setLoadState enables it
                // again whatever the result.
                refreshLayout.setEnabled(false);
            }
            loadPage();
        }
    }

    public void refresh() {
        lastKey = null;
        loadFinished = false;
        loadPage();
    }

    private void startAutoLoad() {
        // Offline with a refresh layout, this only hides the spinner, with no toast. Offline
        // without one, it falls through to loadPage, which shows the toast. Online, it skips the
        // request if the adapter is already loading.
        if (!NetworkUtil.isNetworkAvailable(context)
                && refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        } else {
            if (!(adapter.isLoading())) {
                loadPage();
            }
        }
    }

    private void loadPage() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            requestPage(lastKey, pageSize)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        } else {
            showToast(getString(ResourceHelper.getStringId("no_network")));
            stopLoading();
            setLoadState(-1);
        }
    }

    public int getPageSize() {
        return 10;
    }

    protected boolean isAutoLoad() {
        return false;
    }

    @Override
    protected void initViews() {
        adapter.setOnLoadMoreListener(new LoadMoreListener() , recyclerView);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new OnRefreshListener());
        }
    }

    private class DataSubscriber extends BaseObserver<ApiResult<PageResult<E>>> {
        @Override
        public void onSuccess(ApiResult<PageResult<E>> result) {
            // A response that is unsuccessful or has no data goes to onLoadError with the server's
            // code and message. A transport failure goes there with code -1.
            if (result.isSuccess() && result.data != null) {
                handleResult(result.data);
            } else {
                onLoadError(result.code, result.message);
            }
        }

        @Override
        public void onFailure(Throwable error) {
            onLoadError(-1, error.getMessage());
        }
    }

    private void handleResult(PageResult<E> pageResult) {
        // Must be read before lastKey is overwritten with the new cursor on the next line.
        final boolean refresh = (null == lastKey);
        lastKey = pageResult.next;
        final List<E> newEntities = pageResult.items;
        if (refresh) {
            adapter.setNewData(newEntities);
            onListLoaded(newEntities);
            onLoadSuccess(pageResult);
            stopLoading();
        } else {
            // On an append, an empty or null page adds nothing and leaves the load-more state to
            // the check below.
            if (null != newEntities && newEntities.size() > 0) {
                adapter.addData((Collection<E>) newEntities);
                setLoadState(0);
            }
        }
        // A short page means the list has ended. Example with pageSize 10: 7 items end it with
        // loadMoreEnd, while 10 items leave load-more open. A null item list also counts as the
        // end.
        if (null == newEntities || newEntities.size() < pageSize) {
            stopLoading();
            setLoadState(1);
        }
    }

    protected void onLoadSuccess(PageResult<E> result) {

    }

    public abstract Observable<ApiResult<PageResult<E>>> requestPage(String lastKey, int pageSize);

    protected void onListLoaded(List<E> newEntities) {

    }

    /**
     * Overrides that skip super leave the spinner running and the load-more footer stuck in its
     * loading state.
     */
    protected void onLoadError(int code, String message) {
        stopLoading();
        setLoadState(-1);
    }


    private void stopLoading() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // Set after any load ends, whether it succeeded or failed.
        loadFinished = true;
        adapter.loadMoreComplete();
    }

    // -1: loading failed, 0: a page was appended, 1: no more pages
    private void setLoadState(int state) {
        // Every result enables pull-to-refresh again, undoing LoadMoreListener; values other than
        // -1, 0 and 1 only do this.
        if (refreshLayout != null) {
            refreshLayout.setEnabled(true);
        }
        switch (state) {
            case -1:
                adapter.loadMoreFail();
                break;
            case 0:
                adapter.loadMoreComplete();
                break;
            case 1:
                adapter.loadMoreEnd();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("fragment_common_refresh");
    }
}
