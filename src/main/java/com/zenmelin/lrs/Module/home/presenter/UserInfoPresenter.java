/*
 * Drives the user profile screen. Each action calls the matching UserRoomModel observable,
 * observes on the Android main thread, and passes the outcome to the UserInfoContract view. Follow
 * and unblock forward the server's relation from the response body, using -1 when the call fails
 * or the body is missing. Unfollow reports 0 or -1, block reports a boolean with a short text, and
 * loadUserInfo reports either the detail or an error message. Every callback that touches the view
 * first checks isViewDetached.
 */
package com.zenmelin.lrs.Module.home.presenter;

import com.zenmelin.lrs.Base.BasePresenter;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.result.FollowUtils;
import com.zenmelin.lrs.Http.result.UserResponse;
import com.zenmelin.lrs.Http.rx.BaseObserver;
import com.zenmelin.lrs.Module.home.contract.UserInfoContract;
import com.zenmelin.lrs.Module.home.model.UserRoomModel;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.util.ToastUtils;

/**
 * Parameterized with UserInfoContract.View and Marker, yet getModel is still cast to
 * UserInfoContract.Model in each call.
 */
public class UserInfoPresenter extends BasePresenter<UserInfoContract.View, Marker> implements UserInfoContract.Presenter {

    public UserInfoPresenter(UserInfoContract.View view) {
        super(view);
    }

    @Override
    public void reset() {

    }

    /**
     * createModel returns this UserRoomModel, which every action casts back to
     * UserInfoContract.Model.
     */
    protected UserInfoContract.Model createContractModel() {
        return new UserRoomModel();
    }

    @Override
    protected Marker createModel() {
        return createContractModel();
    }

    /**
     * No subscribeOn is applied, so the request runs wherever the model's observable schedules it.
     */
    @Override
    public void follow(String userId) {
        ((UserInfoContract.Model) getModel()).follow(userId).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ApiResult<FollowUtils.RelationCount>>() {
                    @Override
                    public void onSuccess(ApiResult<FollowUtils.RelationCount> result) {
                        if (!isViewDetached()) {
                            // Both a success flag and data are required. For example, success with
                            // relation 1 gives showFollowResult(true, 1, "success"), while success
                            // with null data falls to the failure branch with -1 and the server
                            // message.
                            if (result.isSuccess() && null != result.data) {
                                ((UserInfoContract.View) getView()).showFollowResult(true, result.data.relation, "success");
                            } else {
                                ((UserInfoContract.View) getView()).showFollowResult(false, -1, result.message);
                                // Also toasts the server message, outside the view callback.
                                ToastUtils.show(null, result.message);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // This path neither checks isViewDetached nor calls the view; the only
                        // feedback is a toast with a fixed text.
                        ToastUtils.show(null, "failed");
                    }
                });
    }

    /**
     * The block response carries no relation, so only isSuccess is forwarded.
     */
    @Override
    public void block(int id) {
        ((UserInfoContract.Model) getModel()).block(id).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ApiResult<Object>>() {
                    @Override
                    public void onSuccess(ApiResult<Object> result) {
                        // The text is a fixed "success" or "failed", not the server message.
                        if (!isViewDetached()) {
                            ((UserInfoContract.View) getView())
                                    .showBlockResult(result.isSuccess(), result.isSuccess() ? "success" : "failed");
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (!isViewDetached()) {
                            ((UserInfoContract.View) getView()).showBlockResult(false, "failed");
                        }
                    }
                });
    }

    @Override
    public void unfollow(String id) {
        ((UserInfoContract.Model) getModel()).unfollow(id).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ApiResult<FollowUtils.RelationCount>>() {
                    @Override
                    public void onSuccess(ApiResult<FollowUtils.RelationCount> result) {
                        if (!isViewDetached()) {
                            // Data is not needed here: success maps to code 0, and anything else
                            // to -1.
                            if (result.isSuccess()) {
                                ((UserInfoContract.View) getView()).showUnfollowResult(0, "success");
                            } else {
                                ((UserInfoContract.View) getView()).showUnfollowResult(-1, "failed");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (!isViewDetached()) {
                            ((UserInfoContract.View) getView()).showUnfollowResult(-1, "failed");
                        }
                    }
                });
    }

    @Override
    public void unblock(int targetId) {
        ((UserInfoContract.Model) getModel()).unblock(targetId).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ApiResult<FollowUtils.RelationCount>>() {
                    @Override
                    public void onSuccess(ApiResult<FollowUtils.RelationCount> result) {
                        if (!isViewDetached()) {
                            // The success flag is passed through as is; only the relation falls
                            // back to -1 when the body is null. For example, success with null
                            // data gives showUnblockResult(true, -1).
                            if (result.isSuccess() && null != result.data) {
                                ((UserInfoContract.View) getView())
                                        .showUnblockResult(result.isSuccess(), result.data.relation);
                            } else {
                                ((UserInfoContract.View) getView()).showUnblockResult(result.isSuccess(), -1);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (!isViewDetached()) {
                            ((UserInfoContract.View) getView()).showUnblockResult(false, -1);
                        }
                    }
                });
    }

    /**
     * Loads one user's detail and hands the view either the data with a null message, or null data
     * with a message.
     */
    @Override
    public void loadUserInfo(String userId) {
        ((UserInfoContract.Model) getModel()).getUserDetail(userId).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ApiResult<UserResponse.DetailResponse>>() {
            @Override
            public void onSuccess(ApiResult<UserResponse.DetailResponse> result) {
                if (!isViewDetached()) {
                    // On success, data goes through unchecked with a null message, so the view
                    // must handle whatever data holds.
                    if (result.isSuccess()) {
                        ((UserInfoContract.View) getView()).showUserDetail(result.data, null);
                    } else {
                        ((UserInfoContract.View) getView()).showUserDetail(null, result.message);
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // Stream errors use the use_info_get_failed resource text instead of a server
                // message.
                if (!isViewDetached()) {
                    ((UserInfoContract.View) getView())
                            .showUserDetail(null, ResourceHelper.getString("use_info_get_failed"));
                }
            }
        });
    }
}
