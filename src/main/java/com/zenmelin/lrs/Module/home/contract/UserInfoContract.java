/*
 * Declares the user profile contract. The presenter loads a user's detail and blocks, unblocks,
 * follows or unfollows them through the model's observables, then reports each outcome through one
 * view callback per action. Block and unblock take int ids, while follow, unfollow and detail take
 * string ids.
 */
package com.zenmelin.lrs.Module.home.contract;

import com.zenmelin.lrs.Base.callback.BaseListener;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Base.callback.Resettable;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.result.FollowUtils;
import com.zenmelin.lrs.Http.result.UserResponse;

import io.reactivex.Observable;

public interface UserInfoContract {

    interface View extends BaseListener {

        /**
         * 获取用户详情
         */
        void showUserDetail(UserResponse.DetailResponse user, String message);

        /**
         * @param result true成功
         */
        void showBlockResult(boolean result, String message);

        /**
         * In UserInfoPresenter, code carries the new relation on success and -1 on failure.
         */
        void showFollowResult(boolean success, int code, String message);

        /**
         * In UserInfoPresenter, relation is -1 when the call fails or returns no data.
         */
        void showUnblockResult(boolean success, int relation);

        /**
         * In UserInfoPresenter, code is 0 for success and -1 for failure.
         */
        void showUnfollowResult(int code, String message);
    }


    /**
     * The name the views implement; the presenter talks to it as View.
     */
    interface View2 extends View {
    }

    interface Model extends Marker {
        Observable<ApiResult<Object>> block(int id);

        Observable<ApiResult<FollowUtils.RelationCount>> unblock(int id);

        Observable<ApiResult<FollowUtils.RelationCount>> follow(String id);

        Observable<ApiResult<FollowUtils.RelationCount>> unfollow(String targetId);

        /**
         * 获取用户详情
         */
        Observable<ApiResult<UserResponse.DetailResponse>> getUserDetail(String userId);
    }

    interface Presenter extends Resettable {

        void block(int id);

        void attachView(View view);

        void unblock(int userId);

        void follow(String userId);

        void unfollow(String userId);

        /**
         * 获取个人信息
         *
         * @param userId 用户Id
         */
        void loadUserInfo(String userId);
    }
}
