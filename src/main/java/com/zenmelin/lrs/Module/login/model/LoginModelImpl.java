/*
 * Sends the verification-code and login requests to the API service and hands each response to the
 * caller's observer on the Android main thread. Before that, a successful login stores the token,
 * the secret key, the user and its create-room flag, and sets up per-user paths and logging. Both
 * requests record each response with PromptLimiter so that later attempts can be throttled.
 */
package com.zenmelin.lrs.Module.login.model;

import android.Manifest;
import android.support.annotation.NonNull;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Http.ApiClient;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.request.ValidateCodeRequest;
import com.zenmelin.lrs.Http.result.LoginResponse;
import com.zenmelin.lrs.Http.rx.BaseObserver;
import com.zenmelin.lrs.Manager.ProfileStorageUtil;
import com.zenmelin.lrs.Manager.SnackbarUtil;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Module.login.contract.LoginContract;
import com.zenmelin.lrs.util.PromptLimiter;
import com.zenmelin.wolf.common.util.Logger;
import com.zenmelin.wolf.common.util.PathUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class LoginModelImpl implements LoginContract.LoginModel {
    @Override
    public void login(ValidateCodeRequest validateCodeRequest, BaseObserver<ApiResult<LoginResponse>> callback) {
        // Side effects run in doOnNext, before observeOn, so session state is written before the
        // observer sees the response.
        ApiClient.getService().login(validateCodeRequest).doOnNext(new Consumer<ApiResult<LoginResponse>>() {
            @Override
            public void accept(@NonNull ApiResult<LoginResponse> resp) {
                // All three checks are needed because the block dereferences data and data.user; a
                // success without a user leaves the session untouched but still counts the
                // attempt.
                if (resp.isSuccess() && resp.data != null && resp.data.user != null) {
                    // 登录成功后初始化本地用户信息
                    UserSession.getInstance().setToken(resp.data.accessToken);
                    ProfileStorageUtil.setUserSecretKey(resp.data.secretKey);
                    UserSession.getInstance().setUserId(resp.data.user.id);
                    UserSession.getInstance().setUser(resp.data.user);
                    ProfileStorageUtil.setCreateRoomEnabled(resp.data.user.receiveCreateRoom);
                    // PathUtil and Logger are initialised with the user id on each successful
                    // login, so a different account gets its own setup.
                    PathUtil.getInstance().init(AppController.getAppContext(), resp.data.user.id);
                    boolean writeStoragePermissionGranted = SnackbarUtil.hasPermission(AppController.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    Logger.init(AppController.getAppContext(), writeStoragePermissionGranted, resp.data.user.id);
                }
                // Runs for every emitted response, successful or not; an error from the request
                // skips doOnNext, so failed network calls are not counted.
                PromptLimiter.incrementLogin();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    @Override
    public void requestVerifyCode(String phone, BaseObserver<ApiResult<Object>> callback) {
        ApiClient.getService().validate(phone).doOnNext(new Consumer<ApiResult<Object>>() {
            @Override
            public void accept(@NonNull ApiResult<Object> resultApiResult) {
                PromptLimiter.incrementVerifyCode();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }
}
