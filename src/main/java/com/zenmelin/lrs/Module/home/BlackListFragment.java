/*
 * Lists the users returned by the blacks endpoint, 20 per page, and lets a tap on a row's child
 * view release that user. A tap sends the release through the presenter, shows a loading dialog
 * and stores the row index. showReleaseResult then drops that row on success. Rows are also
 * removed when a NamedCount event names a listed user's id, which PersonProfileActivity2 posts
 * after a follow change.
 */
package com.zenmelin.lrs.Module.home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenmelin.lrs.Base.BaseRecyclerFragment;
import com.zenmelin.lrs.Http.ApiClient;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.PageResult;
import com.zenmelin.lrs.Http.result.UserSummaryResponse;
import com.zenmelin.lrs.Module.home.adapter.BlackManAdapter;
import com.zenmelin.lrs.Module.home.contract.ReleaseBlacklistContract;
import com.zenmelin.lrs.Module.home.presenter.ReleaseBlacklistPresenter;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.event.NamedCount;
import com.zenmelin.lrs.listener.ThrottledClickListener;

import io.reactivex.Observable;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 黑名单
 * */

public class BlackListFragment extends BaseRecyclerFragment<UserSummaryResponse.UserSummary, BlackManAdapter, ReleaseBlacklistContract.Presenter> implements ReleaseBlacklistContract.View {

    /**
     * Index of the row whose release was last requested, or -1 before any tap. It is set in the
     * click handler and read by showReleaseResult to know which row to remove.
     */
    private int position = -1;

    @Override
    protected ReleaseBlacklistContract.Presenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected BlackManAdapter createAdapter() {
        return newAdapter();
    }

    public static BlackListFragment newInstance() {
        Bundle arguments = new Bundle();
        BlackListFragment fragment = new BlackListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(context);
    }

    protected ReleaseBlacklistContract.Presenter newPresenter() {
        return new ReleaseBlacklistPresenter(this);
    }

    protected BlackManAdapter newAdapter() {
        return new BlackManAdapter();
    }

    /**
     * Supplies the page request for the base class. key and sort are passed unchanged to the
     * blacks call.
     */
    @Override
    public Observable<ApiResult<PageResult<UserSummaryResponse.UserSummary>>> requestPage(String key, int sort) {
        return ApiClient.getService().blacks(key, sort);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        ((BlackManAdapter) getAdapter()).setOnItemChildClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked row is read from the adapter's backing list by position, so its id
                // is what goes to releaseBlacklist.
                UserSummaryResponse.UserSummary summary = (UserSummaryResponse.UserSummary) adapter.getData().get(position);
                ((ReleaseBlacklistContract.Presenter) presenter).releaseBlacklist(summary.id);
                showLoading(ResourceHelper.getString("dismissing"));
                // Stored after the request is issued; showReleaseResult removes this same index.
                BlackListFragment.this.position = position;
            }
        });
    }

    @Override
    public int getPageSize() {
        return 20;
    }

    @Override
    public void showReleaseResult(boolean successful, String message) {
        dismissLoading();
        showToast(message);
        // On success the stored row is removed from the backing list. notifyDataSetChanged redraws
        // the whole list because every later index shifts. On failure only the toast shows.
        if (successful) {
            ((BlackManAdapter)getAdapter()).getData().remove(position);
            ((BlackManAdapter)getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    protected boolean needsEventBus() {
        // Opts into the event bus, which onRelationEvent's Subscribe annotation depends on.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRelationEvent(NamedCount namedCount) {
        // Any NamedCount naming a listed id removes that row, whatever its count, for example
        // after a follow from the profile screen. Only the first match is removed. The method
        // returns right after, so the index shift caused by remove does not matter.
        if (namedCount.name != null) {
            List<UserSummaryResponse.UserSummary> summaryList = ((BlackManAdapter)getAdapter()).getData();
            for (int i = 0; i < summaryList.size(); i++) {
                UserSummaryResponse.UserSummary summary = summaryList.get(i);
                if (namedCount.name.equals(summary.id)) {
                    summaryList.remove(i);
                    ((BlackManAdapter)getAdapter()).notifyDataSetChanged();
                    return;
                }
            }
        }
    }
}
