/*
 * Sits between the login screen and the login model, forwarding verification-code and login
 * requests and mapping each ApiResult to a LoginView callback. Both requests first ask
 * PromptLimiter whether attempts are blocked; if so the model is skipped and a failure with a
 * fixed too-many-attempts text is posted to the view after 300 ms. Responses reach the view only
 * while it is attached. The model comes from createModel, which delegates to createLoginModel, and
 * getModel is cast back to LoginModel at each call. syncOnlineParams separately refreshes online
 * configuration and signals the caller when it ends.
 */
package com.zenmelin.lrs.Module.login.presenter;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.zenmelin.lrs.Base.BasePresenter;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.request.ValidateCodeRequest;
import com.zenmelin.lrs.Http.result.LoginResponse;
import com.zenmelin.lrs.Http.rx.BaseObserver;
import com.zenmelin.lrs.Module.login.contract.LoginContract;
import com.zenmelin.lrs.Module.login.model.LoginModelImpl;
import com.zenmelin.lrs.Manager.OnlineConfig;
import com.zenmelin.lrs.util.AppUtils;
import com.zenmelin.lrs.util.PromptLimiter;
import com.zenmelin.wolf.common.util.Logger;

public class LoginPresenter extends BasePresenter implements LoginContract.LoginPresenterView {

    public LoginPresenter(LoginContract.LoginView view) {
        super(view);
    }

    @Override
    public void reset() {

    }

    @NonNull
    @Override
    protected Marker createModel() {
        return createLoginModel();
    }

    @NonNull
    protected LoginContract.LoginModel createLoginModel() {
        return new LoginModelImpl();
    }

    @Override
    public void release() {
        super.release();
    }

    public void sendVerifyCode(String phoneNumber) {
        if (PromptLimiter.checkAndBlockVerifyCode()) {
            // 请求次数过多, 延迟通知界面
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((LoginContract.LoginView) getView()).onVerifyCodeResult(false, "次数过多请稍后再试");
                }
            }, 300);
        }
        else {
            Logger.debugWithTag("Login", "准备获取验证码");
            ((LoginContract.LoginModel) getModel()).requestVerifyCode(phoneNumber, new BaseObserver<ApiResult<Object>>() {
                @Override
                public void onSuccess(ApiResult<Object> resp) {
                    if (!isViewDetached()) {
                        if (resp.isSuccess()) {
                            ((LoginContract.LoginView) getView()).onVerifyCodeResult(true, null);
                        }
                        else {
                            // A failed result with code 504 goes to showErrorMessage instead of
                            // onVerifyCodeResult, so its server message is shown as a general
                            // error.
                            if (resp.code == 504) {
                                ((LoginContract.LoginView) getView()).showErrorMessage(resp.message);
                            }
                            else {
                                ((LoginContract.LoginView) getView()).onVerifyCodeResult(false, resp.message);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable ex) {
                    // Transport errors carry no server message, so a fixed send-failed text is
                    // shown.
                    if (!isViewDetached()) {
                        ((LoginContract.LoginView) getView()).onVerifyCodeResult(false, "验证码发送失败");
                    }
                }
            });
        }
    }

    public void login(String code, String phoneNumber) {
        if (PromptLimiter.checkAndBlockLogin()) {
            // 请求次数过多, 延迟通知界面
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((LoginContract.LoginView) getView()).onLoginResult(false, "次数过多请稍后再试");
                }
            }, 300);
        }
        else {
            // The request takes the phone number first and the code second, the reverse of this
            // method's parameters.
            ValidateCodeRequest validateCode = new ValidateCodeRequest(phoneNumber, code);
            ((LoginContract.LoginModel) getModel()).login(validateCode, new BaseObserver<ApiResult<LoginResponse>>() {
                @Override
                public void onSuccess(ApiResult<LoginResponse> resp) {
                    if (!isViewDetached()) {
                        if (resp.isSuccess()) {
                            ((LoginContract.LoginView) getView()).onLoginResult(resp.isSuccess(), resp.message);
                        } else {
                            if (resp.code == 504) {
                                ((LoginContract.LoginView) getView()).showErrorMessage(resp.message);
                            } else {
                                ((LoginContract.LoginView) getView()).onLoginResult(false, resp.message);
                            }
                        }
                    }
                }

                // Like onSuccess, this path checks whether the view has detached before
                // calling it.
                @Override
                public void onFailure(Throwable ex) {
                    // Prefers the exception's own message; the fixed login-failed text is used
                    // only when the Throwable is null.
                    String message = (ex == null) ? "登录失败" : ex.getMessage();
                    if (!isViewDetached()) {
                        ((LoginContract.LoginView) getView()).onLoginResult(false, message);
                    }
                }
            });
        }
    }

    public void syncOnlineParams(final OnlineParamsCallback callback) {
        // merge subscribes to both sources at once and completes only after both complete, so the
        // callback waits at least as long as AppUtils.delayedTimer(1) even if the sync ends first;
        // the first error from either source ends the stream, and emitted items are ignored.
        io.reactivex.Flowable.merge(AppUtils.delayedTimer(1), OnlineConfig.getInstance().syncConfig()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger.debugWithTag("Login", "accept:  在线参数更新走异常流程");
                Logger.error("Login", throwable);
                // Errors are logged and then treated like completion, so a non-null callback
                // proceeds either way; Rx delivers one terminal event, so onComplete fires once
                // per call.
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }, new io.reactivex.functions.Action() {
            @Override
            public void run() {
                Logger.debugWithTag("Login", "accept:  在线参数更新走完成流程");
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    public interface OnlineParamsCallback {
        void onComplete();
    }
}
