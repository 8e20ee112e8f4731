/*
 * Declares a user-action contract. Its model fetches a user's detail and adds or removes attention
 * as RxJava observables. Its view gets detail, follow-state and result-code callbacks, and its
 * presenter adds no members of its own.
 */
package com.zenmelin.lrs.Module.home.contract;

import com.zenmelin.lrs.Base.callback.BaseListener;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Base.callback.Resettable;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.result.FollowUtils;
import com.zenmelin.lrs.Http.result.UserResponse;

import io.reactivex.Observable;

public interface UserActionContract {

    /**
     * Only a View2 is declared here, and it extends BaseListener directly rather than a View.
     */
    interface View2 extends BaseListener {
        void showUserDetail(UserResponse.DetailResponse user, String message);

        void showFollowState(boolean success, String message);

        void showActionResult(int resultCode, String message);

        void showCancelResult(int resultCode, String message);
    }

    interface Model extends Marker {

        /**
         * 获取用户详情
         *
         * @param id 用户Id
         */
        Observable<ApiResult<UserResponse.DetailResponse>> getUserDetail(String id);

        Observable<ApiResult<FollowUtils.RelationCount>> addAttention(String id);

        Observable<ApiResult<FollowUtils.RelationCount>> removeAttention(String id);
    }

    interface Presenter extends Resettable {

    }
}
