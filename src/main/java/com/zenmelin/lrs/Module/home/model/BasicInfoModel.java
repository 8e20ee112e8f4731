/*
 * Serves the follow contract's model by passing follow and unfollow calls for a target id to
 * UserRelations and returning its relation-count observable unchanged.
 */
package com.zenmelin.lrs.Module.home.model;

import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.result.FollowUtils;
import com.zenmelin.lrs.Module.basic.UserRelations;
import com.zenmelin.lrs.Module.home.contract.FollowContract;

import io.reactivex.Observable;

public class BasicInfoModel implements FollowContract.Model {
    @Override
    public Observable<ApiResult<FollowUtils.RelationCount>> unfollow(String targetId) {
        return UserRelations.unfollow(targetId);
    }

    @Override
    public Observable<ApiResult<FollowUtils.RelationCount>> follow(String targetId) {
        return UserRelations.follow(targetId);
    }
}
