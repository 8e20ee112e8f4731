/*
 * Defines the login screen's roles: a view that receives verification-code and login outcomes or a
 * plain error message, a model that sends both requests and reports through an ApiResult observer,
 * and a presenter type that only adds reset.
 */
package com.zenmelin.lrs.Module.login.contract;

import com.zenmelin.lrs.Base.callback.BaseListener;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Base.callback.Resettable;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.request.ValidateCodeRequest;
import com.zenmelin.lrs.Http.result.LoginResponse;
import com.zenmelin.lrs.Http.rx.BaseObserver;

public interface LoginContract {
    interface LoginView extends BaseListener {
        void showErrorMessage(String result);
        void onVerifyCodeResult(boolean success, String message);
        void onLoginResult(boolean success, String message);
    }
    interface LoginModel extends Marker {
        /**
         * The outcome comes back later through the observer, not as a return value.
         */
        void requestVerifyCode(String phone, BaseObserver<ApiResult<Object>> callback);
        void login(ValidateCodeRequest validateCode, BaseObserver<ApiResult<LoginResponse>> callback);
    }
    interface LoginPresenterView extends Resettable {}
}
