/*
 * Drives avatar upload and profile saving for a ProfileView. An upload first asks the
 * ProfileRepository for a storage token. On success it hands the file to QiniuUploader with this
 * object as callback, and onSuccess and onFailure then report the key or the error back to the
 * view. Saving passes the request through the model and reports the success flag, the request and
 * the server message. reset installs the uploader's token provider. Every view call is skipped
 * once the view has detached.
 */
package com.zenmelin.lrs.Module.main.ui;

import com.zenmelin.lrs.Base.BasePresenter;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.request.ProfileRequest;
import com.zenmelin.lrs.Http.result.TokenResponse;
import com.zenmelin.lrs.Http.rx.BaseObserver;
import com.zenmelin.lrs.Module.main.contract.ProfileContract;
import com.zenmelin.lrs.Module.main.repository.ProfileRepository;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.util.AppUtils;
import com.zenmelin.wolf.common.communication.network.QiniuUploader;
import com.qiniu.android.http.ResponseInfo;

import java.io.File;

public class ProfileActivity extends BasePresenter implements ProfileContract.ProfilePresenter, QiniuUploader.UploadCallback {

    @Override
    protected Marker createModel() {
        return createProfileModel();
    }

    public ProfileActivity(ProfileContract.ProfileView view) {
        super(view);
    }

    protected ProfileContract.ProfileModel createProfileModel() {
        return new ProfileRepository();
    }

    @Override
    public void reset() {

        // The provider reads AppUtils.getStoredToken each time it is asked, so the uploader gets
        // whatever token is stored at upload time.
        QiniuUploader.getInstance().setTokenProvider(new QiniuUploader.TokenProvider() {
            @Override
            public String getToken() {
                return AppUtils.getStoredToken();
            }
        });
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void uploadPicture(String bucketName, final File file, final String customPrefix) {
        ((ProfileContract.ProfileModel) getModel()).fetchQiniuToken(bucketName, customPrefix, new BaseObserver<ApiResult<TokenResponse>>() {
            @Override
            public void onSuccess(ApiResult<TokenResponse> tokenResponseApiResult) {
                if (!isViewDetached()) {
                    // Only the success flag is checked here; the uploader then draws its token
                    // through the provider set in reset.
                    if (tokenResponseApiResult.isSuccess()) {
                        QiniuUploader.getInstance().upload(file, ProfileActivity.this);
                    } else {
                        ((ProfileContract.ProfileView) getView()).showResult(false, ResourceHelper.getString("uplaod_picture_failed"));
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (!isViewDetached()) {
                    ((ProfileContract.ProfileView) getView()).showResult(false, ResourceHelper.getString("uplaod_picture_failed"));
                }
            }
        });

    }

    @Override
    public void saveProfile(final ProfileRequest profileRequest) {
        ((ProfileContract.ProfileModel) getModel()).saveProfile(profileRequest, new BaseObserver<ApiResult<Object>>() {
            @Override
            public void onSuccess(ApiResult<Object> objectApiResult) {
                if (!isViewDetached()) {
                    ((ProfileContract.ProfileView) getView()).showSaveResult(objectApiResult.isSuccess(), profileRequest, objectApiResult.message);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (!isViewDetached()) {
                    ((ProfileContract.ProfileView) getView()).showSaveResult(false, null, throwable.getMessage());
                }
            }
        });
    }

    @Override
    public void onSuccess(String key, ResponseInfo info) {
        if (!isViewDetached()) {
            ((ProfileContract.ProfileView) getView()).showQiniuToken(key, null);
        }
    }

    @Override
    public void onFailure(String msg) {
        if (!isViewDetached()) {
            ((ProfileContract.ProfileView) getView()).showQiniuToken(null, msg);
        }
    }
}
