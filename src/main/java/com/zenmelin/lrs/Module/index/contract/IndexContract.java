/*
 * Defines the index screen's model, view and presenter roles. The view receives login, error,
 * update, maintenance and message results. The presenter starts login and the server check for an
 * IndexActivity. The model produces those results as Flowable streams.
 */
package com.zenmelin.lrs.Module.index.contract;

import android.support.v4.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zenmelin.lrs.Base.callback.ExtendedListener;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Base.callback.Resettable;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.result.LoginResponse;
import com.zenmelin.lrs.Http.result.NoticeResponse;
import com.zenmelin.lrs.Http.result.UpdateResponse;
import com.zenmelin.lrs.Module.index.IndexActivity;

import io.reactivex.Flowable;

public interface IndexContract {
    interface IndexView extends ExtendedListener<IndexPresenter> {
        void showLoginResult(boolean success, String msg);
        void showError(Throwable throwable);
        void showUpdate(UpdateResponse.Update update);
        void showMaintenance(NoticeResponse.Notice n);
        void showMessage(String text);
        void showErrorCode(int code);
    }

    interface IndexPresenter extends Resettable {
        void attachActivity(FragmentActivity activity);
        void login(IndexActivity activity);
        void checkServerState(IndexActivity activity);
    }

    interface IndexModel extends Marker {
        Flowable<ApiResult<LoginResponse>> login2(IndexActivity activity);
        /**
         * IndexModelImpl requests the phone-state permission through this object inside
         * checkServerState, so it must be set before that stream reaches its login branch.
         */
        void setPermissions(RxPermissions permissions);
        Flowable<Object> checkServerState(IndexActivity activity);
    }
}
