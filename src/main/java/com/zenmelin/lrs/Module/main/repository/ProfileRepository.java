/*
 * Runs the profile screen's two network calls and keeps local state in step with their results,
 * then hands each result to the caller's observer on the Android main thread. The token fetch
 * stores a returned upload token in ProfileStorageUtil. A successful profile save copies the new
 * nickname and sex into the UserSession user. Both steps sit in doOnNext ahead of observeOn, so
 * they finish before the observer's callbacks see the result.
 */
package com.zenmelin.lrs.Module.main.repository;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zenmelin.lrs.Http.ApiClient;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.request.ProfileRequest;
import com.zenmelin.lrs.Http.request.StorageKeyRequest;
import com.zenmelin.lrs.Http.result.TokenResponse;
import com.zenmelin.lrs.Http.rx.BaseObserver;
import com.zenmelin.lrs.Manager.ProfileStorageUtil;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Module.basic.bean.User;
import com.zenmelin.lrs.Module.main.contract.ProfileContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class ProfileRepository implements ProfileContract.ProfileModel {

    @Override
    public void fetchQiniuToken(String bucketName, String customPrefix, BaseObserver<ApiResult<TokenResponse>> observer) {
        ApiClient.getService().qiniuToken(new StorageKeyRequest(bucketName, customPrefix))
                .doOnNext(new Consumer<ApiResult<TokenResponse>>() {
                    @Override
                    public void accept(@NonNull ApiResult<TokenResponse> tokenResponseApiResult) {
                        // The token is kept only when the call reports success and carries data;
                        // otherwise the stored token stays as it was.
                        if (tokenResponseApiResult.isSuccess() && tokenResponseApiResult.data != null) {
                            ProfileStorageUtil.setQiniuAvatarToken(tokenResponseApiResult.data.token);
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @Override
    public void saveProfile(final ProfileRequest profileRequest, BaseObserver<ApiResult<Object>> observer) {
        ApiClient.getService().update(profileRequest)
                .doOnNext(new Consumer<ApiResult<Object>>() {
                    @Override
                    public void accept(@NonNull ApiResult<Object> objectApiResult) {
                        // A save the server refuses leaves the session user untouched.
                        if (objectApiResult.isSuccess()) {
                            User tmpUser = UserSession.getInstance().getUser();
                            // A null or empty nickname keeps the current one, whereas sex is
                            // copied whatever its value.
                            if (!TextUtils.isEmpty(profileRequest.nickname)) {
                                tmpUser.nickname = profileRequest.nickname;
                            }

                            tmpUser.sex = profileRequest.sex;
                            // The changed user is written back through setUser so the session
                            // holds the update.
                            UserSession.getInstance().setUser(tmpUser);
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
