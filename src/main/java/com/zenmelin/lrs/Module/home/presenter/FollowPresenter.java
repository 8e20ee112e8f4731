/*
 * Follows or unfollows a user for one row of a list and reports back to the FollowContract view
 * with that row's index. Each call subscribes to the BasicInfoModel observable, observes on the
 * Android main thread, and drops the result once the view detaches. Follow reports the server's
 * new relation or -1, and unfollow reports 0 or -1. Each result carries a message looked up by key
 * through ResourceHelper.
 */
package com.zenmelin.lrs.Module.home.presenter;

import com.zenmelin.lrs.Base.BasePresenter;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.result.FollowUtils;
import com.zenmelin.lrs.Http.rx.BaseObserver;
import com.zenmelin.lrs.Module.home.contract.FollowContract;
import com.zenmelin.lrs.Module.home.model.BasicInfoModel;
import com.zenmelin.lrs.ResourceHelper;

public class FollowPresenter extends BasePresenter implements FollowContract.Presenter {

    public FollowPresenter(FollowContract.View view) {
        super(view);
    }

    @Override
    public void reset() {

    }

    protected FollowContract.Model createContractModel() {
        return new BasicInfoModel();
    }

    @Override
    protected Marker createModel() {
        return createContractModel();
    }

    /**
     * index is final so the anonymous observer can capture it and echo it back. No subscribeOn is
     * applied, so the request runs wherever the model's observable schedules it.
     */
    @Override
    public void follow(final int index, String id) {
        ((FollowContract.Model) getModel()).follow(id)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ApiResult<FollowUtils.RelationCount>>() {
                    @Override
                    public void onSuccess(ApiResult<FollowUtils.RelationCount> arg) {
                        if (!isViewDetached()) {
                            // A success with null data is reported as a failure, since there is no
                            // relation to show. For example, isSuccess true with null data gives
                            // onFollowResult(index, -1, follow_failed text).
                            if (arg.isSuccess() && null != arg.data) {
                                // The body's relation field is the new relation to show.
                                FollowUtils.RelationCount body = arg.data;
                                ((FollowContract.View) getView())
                                        .onFollowResult(index, body.relation, ResourceHelper.getString("follow_success"));
                            } else {
                                ((FollowContract.View) getView())
                                        .onFollowResult(index, -1, ResourceHelper.getString("follow_failed"));
                            }
                        }
                    }

                    // Errors from the stream land here and are reported like a rejected follow,
                    // with relation -1.
                    @Override
                    public void onFailure(Throwable e) {
                        if (!isViewDetached()) {
                            ((FollowContract.View) getView())
                                    .onFollowResult(index, -1, ResourceHelper.getString("follow_failed"));
                        }
                    }
                });
    }

    /**
     * Mirrors follow, but calls the model's unfollow and the view's onCancelResult.
     */
    @Override
    public void cancelFollow(final int index, String id) {
        ((FollowContract.Model) getModel()).unfollow(id)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ApiResult<FollowUtils.RelationCount>>() {
                    @Override
                    public void onSuccess(ApiResult<FollowUtils.RelationCount> arg) {
                        if (!isViewDetached()) {
                            // Unlike follow, the response body is ignored: any success reports
                            // relation 0, even with null data.
                            if (arg.isSuccess()) {
                                ((FollowContract.View) getView())
                                        .onCancelResult(index, 0, ResourceHelper.getString("cancel_success"));
                            } else {
                                ((FollowContract.View) getView())
                                        .onCancelResult(index, -1, ResourceHelper.getString("cancel_failed"));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (!isViewDetached()) {
                            ((FollowContract.View) getView())
                                    .onCancelResult(index, -1, ResourceHelper.getString("cancel_failed"));
                        }
                    }
                });
    }
}
