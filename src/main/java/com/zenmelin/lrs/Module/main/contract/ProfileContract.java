/*
 * Defines the profile screen's three roles. The presenter side takes upload and save requests. The
 * model side runs the token fetch and the profile update and reports each through a BaseObserver.
 * The view side receives the outcome. ProfileActivity sits between ProfileRepository as model and
 * a ProfileView.
 */
package com.zenmelin.lrs.Module.main.contract;

import com.zenmelin.lrs.Base.callback.BaseListener;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Base.callback.Resettable;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.request.ProfileRequest;
import com.zenmelin.lrs.Http.result.TokenResponse;
import com.zenmelin.lrs.Http.rx.BaseObserver;

import java.io.File;

public interface ProfileContract {

    interface ProfileView extends BaseListener {

        /**
         * ProfileActivity passes the uploaded file's key as token on success, or null and the
         * upload error on failure.
         */
        void showQiniuToken(String token, String errMsg);

        void showSaveResult(boolean success, ProfileRequest request, String msg);

        void showResult(boolean success, String msg);
    }

    interface ProfilePresenter extends Resettable {

        void uploadPicture(String bucketName, File file, String customPrefix);

        void saveProfile(ProfileRequest profileRequest);
    }

    interface ProfileModel extends Marker {

        void fetchQiniuToken(String bucketName, String customPrefix, BaseObserver<ApiResult<TokenResponse>> observer);

        void saveProfile(ProfileRequest profileRequest, BaseObserver<ApiResult<Object>> observer);
    }
}
