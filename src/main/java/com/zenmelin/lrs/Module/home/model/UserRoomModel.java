package com.zenmelin.lrs.Module.home.model;

import com.zenmelin.lrs.Http.ApiClient;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.request.ChatRequest;
import com.zenmelin.lrs.Http.result.FollowUtils;
import com.zenmelin.lrs.Http.result.UserResponse;
import com.zenmelin.lrs.Module.basic.UserRelations;
import com.zenmelin.lrs.Module.home.contract.UserInfoContract;

import io.reactivex.Observable;

/**
 * Implements the user info contract with thin pass-throughs: follow and unfollow go to
 * UserRelations and user detail to ApiClient.
 */
public class UserRoomModel implements UserInfoContract.Model {
    @Override
    public Observable<ApiResult<FollowUtils.RelationCount>> follow(String targetId) {
        return UserRelations.follow(targetId);
    }

    @Override
    public Observable<ApiResult<Object>> block(int targetId) {
        // Turns the int id into a string, wraps it in a ChatRequest and sends it to the service's
        // prosecute endpoint.
        return ApiClient.getService().prosecute(ChatRequest.create(String.valueOf(targetId)));
    }

    @Override
    public Observable<ApiResult<FollowUtils.RelationCount>> unblock(int targetId) {
        // Sends the id as a string to the service's relation endpoint and returns the relation
        // counts it gives back.
        return ApiClient.getService().relation(String.valueOf(targetId));
    }

    @Override
    public Observable<ApiResult<FollowUtils.RelationCount>> unfollow(String targetId) {
        return UserRelations.unfollow(targetId);
    }

    @Override
    public Observable<ApiResult<UserResponse.DetailResponse>> getUserDetail(String userId) {
        return ApiClient.getService().userDetail(userId);
    }
}
