/*
 * Runs user-profile actions for the attached view: loading a user's detail, following, unfollowing
 * and blocking. Each action makes one Rx request and delivers its outcome to the view on the
 * Android main thread. Block goes straight to UserRelations and is the only request explicitly
 * subscribed on the io scheduler; the others go through the model built by createModel. Every
 * callback first checks isViewDetached and drops the outcome if the view is gone, so responses
 * arriving after the screen closes never reach it. Failures reach the view as false, null or -1
 * with a message instead of being thrown.
 */
package com.zenmelin.lrs.Module.home.presenter;

import com.zenmelin.lrs.Base.BasePresenter;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.result.FollowUtils;
import com.zenmelin.lrs.Http.result.UserResponse;
import com.zenmelin.lrs.Http.rx.BaseObserver;
import com.zenmelin.lrs.Module.basic.UserRelations;
import com.zenmelin.lrs.Module.home.contract.UserActionContract;
import com.zenmelin.lrs.Module.home.model.UserInfoModel;
import com.zenmelin.lrs.ResourceHelper;

public class UserPresenter extends BasePresenter<UserActionContract.View2, UserActionContract.Model> implements UserActionContract.Presenter {

    public UserPresenter(UserActionContract.View2 view) {
        super(view);
    }

    @Override
    protected UserActionContract.Model createModel() {
        return createUserModel();
    }

    /**
     * Separate hook that createModel delegates to, so a subclass can supply another model by
     * overriding this method alone.
     */
    protected UserActionContract.Model createUserModel() {
        return new UserInfoModel();
    }

    /**
     * No-op here, since the presenter keeps no request state of its own to clear.
     */
    @Override
    public void reset() {

    }

    public void block(String userId) {
        // The work runs on the io scheduler and the result is observed on the main thread, because
        // the view callbacks below touch UI.
        UserRelations.blockUser(userId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        if (isViewDetached()) {
                            return;
                        }
                        // A null result counts as failure, and checking it before unboxing avoids
                        // a NullPointerException.
                        if (result != null && result) {
                            getView().showFollowState(true, "success");
                        } else {
                            getView().showFollowState(false, "failed");
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (isViewDetached()) {
                            return;
                        }
                        getView().showFollowState(false, "failed");

                    }
                });
    }

    public void getUserInfo(String userId) {
        // Only observeOn is set, so the thread the request runs on is whatever getUserDetail's
        // observable already uses.
        getModel().getUserDetail(userId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ApiResult<UserResponse.DetailResponse>>() {
                    @Override
                    public void onSuccess(ApiResult<UserResponse.DetailResponse> response) {
                        if (isViewDetached()) {
                            return;
                        }
                        // Success passes the data with a null message; an API-level failure passes
                        // null data with the server's message, so the view can tell the cases
                        // apart by which argument is null.
                        if (response.isSuccess()) {
                            getView().showUserDetail(response.data, null);
                        } else {
                            getView().showUserDetail(null, response.message);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (isViewDetached()) {
                            return;
                        }
                        // Transport or parse errors get a localized message looked up by resource
                        // key rather than the exception text.
                        getView().showUserDetail(null, ResourceHelper.getString("use_info_get_failed"));
                    }
                });
    }

    public void follow(String userId) {
        getModel().addAttention(userId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ApiResult<FollowUtils.RelationCount>>() {
                    @Override
                    public void onSuccess(ApiResult<FollowUtils.RelationCount> response) {
                        if (isViewDetached()) {
                            return;
                        }
                        // A successful response with no data is still treated as failure and
                        // reported as -1, because the relation value comes from data. For example,
                        // if data.relation is 2, the view receives (2, null).
                        if (response.isSuccess() && response.data != null) {
                            getView().showCancelResult(response.data.relation, null);
                        } else {
                            getView().showCancelResult(-1, response.message);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (isViewDetached()) {
                            return;
                        }
                        getView().showCancelResult(-1, "failed");

                    }
                });
    }


    public void unfollow(String userId) {
        getModel().removeAttention(userId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ApiResult<FollowUtils.RelationCount>>() {
                    @Override
                    public void onSuccess(ApiResult<FollowUtils.RelationCount> response) {
                        if (isViewDetached()) {
                            return;
                        }
                        // The returned RelationCount is ignored; success is reported as the fixed
                        // code 0 and any failure as -1.
                        if (response.isSuccess()) {
                            getView().showActionResult(0, null);
                        } else {
                            getView().showActionResult(-1, response.message);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (isViewDetached()) {
                            return;
                        }
                        getView().showActionResult(-1, "failed");

                    }
                });
    }
}
