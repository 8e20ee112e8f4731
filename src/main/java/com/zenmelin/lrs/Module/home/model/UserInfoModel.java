/*
 * Backs the user action contract. User detail is fetched from the ApiClient service by uid, and
 * adding or removing attention maps to UserRelations follow and unfollow. Each call returns its
 * observable without subscribing or setting schedulers, which is left to the caller.
 */
package com.zenmelin.lrs.Module.home.model;

import com.zenmelin.lrs.Http.ApiClient;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.result.FollowUtils;
import com.zenmelin.lrs.Http.result.UserResponse;
import com.zenmelin.lrs.Module.basic.UserRelations;
import com.zenmelin.lrs.Module.home.contract.UserActionContract;

import io.reactivex.Observable;

public class UserInfoModel implements UserActionContract.Model {

    @Override
    public Observable<ApiResult<UserResponse.DetailResponse>> getUserDetail(String uid) {
        return ApiClient.getService().userDetail(uid);
    }

    @Override
    public Observable<ApiResult<FollowUtils.RelationCount>> addAttention(String uid) {
        return UserRelations.follow(uid);
    }

    @Override
    public Observable<ApiResult<FollowUtils.RelationCount>> removeAttention(String uid) {
        return UserRelations.unfollow(uid);
    }
}
