/*
 * Maps the push switch onto the profile update endpoint and returns the call unsubscribed, leaving
 * the choice of thread to the caller.
 */
package com.zenmelin.lrs.Module.main.repository;

import com.zenmelin.lrs.Http.ApiClient;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.request.ProfileRequest;
import com.zenmelin.lrs.Module.main.contract.SwitchContract;

import io.reactivex.Observable;

public class SwitchRepository implements SwitchContract.SwitchModel {

    @Override
    public Observable<ApiResult<Object>> updateSwitch(boolean openPush) {
        // The request is built from the flag alone; SwitchActivity adds observeOn before
        // subscribing.
        return ApiClient.getService().update(new ProfileRequest(openPush));
    }
}
