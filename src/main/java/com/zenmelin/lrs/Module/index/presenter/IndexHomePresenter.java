/*
 * Drives the startup checks and the login for the splash. start first links the presenter to
 * IndexActivity, then runs checkServerState. Every item the model emits, from the checks or from
 * login2, goes on the main thread through showState, which picks a view call by the item's type.
 * An error becomes either a login failure, which leaves the splash's login button, or the retry
 * dialog. The subscriptions are held through addSubscription.
 */
package com.zenmelin.lrs.Module.index.presenter;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zenmelin.lrs.Base.BasePresenter;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.result.LoginResponse;
import com.zenmelin.lrs.Http.result.NoticeResponse;
import com.zenmelin.lrs.Http.result.UpdateResponse;
import com.zenmelin.lrs.Manager.sdk.InitException;
import com.zenmelin.lrs.Manager.sdk.LoginException;
import com.zenmelin.lrs.Module.index.IndexActivity;
import com.zenmelin.lrs.Module.index.contract.IndexContract;
import com.zenmelin.lrs.Module.index.contract.SplashContract;
import com.zenmelin.lrs.Module.index.impl.IndexModelImpl;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.event.error.StateException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Presenter of the splash shown by IndexActivity: when the splash starts it runs the startup
 * checks and the login of IndexModelImpl and reports each outcome to the index screen.
 */
public class IndexHomePresenter extends BasePresenter<SplashContract.SplashView, IndexContract.IndexModel>
        implements SplashContract.SplashPresenter, IndexContract.IndexPresenter {

    /**
     * The index screen itself, separate from the splash view given to super. It is set only in
     * attachActivity, so start must run before the other calls use it.
     */
    private IndexContract.IndexView indexView;

    public IndexHomePresenter(SplashContract.SplashView view) {
        super(view);
    }

    @Override
    protected IndexContract.IndexModel createModel() {
        return new IndexModelImpl();
    }

    /**
     * No state needs resetting here.
     */
    @Override
    public void reset() {
    }

    @Override
    public void start(Activity activity) {
        // Attaching comes first, so the view link, the presenter registration and the permissions
        // exist before the checks run.
        attachActivity((FragmentActivity) activity);
        checkServerState((IndexActivity) activity);
    }

    @Override
    public void attachActivity(FragmentActivity activity) {
        // The activity must be an IndexActivity implementing IndexView; any other activity fails
        // with a ClassCastException.
        indexView = (IndexContract.IndexView) activity;
        ((IndexActivity) activity).setPresenter(this);
        // The model gets a new RxPermissions bound to this activity each time the presenter
        // attaches.
        getModel().setPermissions(new RxPermissions(activity));
    }

    @Override
    public void checkServerState(IndexActivity activity) {
        // The model's stream can hand several kinds of item to the first consumer. Switching to
        // the main thread is needed because showState and the error handler touch views.
        addSubscription(getModel().checkServerState(activity)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object state) {
                        showState(state);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // The result can arrive after the view has gone; it is then dropped.
                        if (!isViewDetached()) {
                            // A failed SDK init or login (refused, or its login centre closed)
                            // leaves the splash's login button to go on.
                            if (throwable instanceof InitException || throwable instanceof LoginException) {
                                indexView.showLoginResult(false, throwable.getMessage());
                            } else {
                                // Any other failure opens the retry dialog on the index screen.
                                indexView.showError(throwable);
                            }
                        }
                    }
                }));
    }

    @Override
    public void login(IndexActivity activity) {
        // A login result goes through showState too, so its ApiResult branch reports success or
        // failure.
        addSubscription(getModel().login2(activity)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<LoginResponse>>() {
                    @Override
                    public void accept(ApiResult<LoginResponse> result) {
                        showState(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (!isViewDetached()) {
                            // Every error of this login counts as a failed login, with the error's
                            // message as the toast.
                            indexView.showLoginResult(false, throwable.getMessage());
                        }
                    }
                }));
    }

    /**
     * One item of the startup checks: a maintenance notice, a forced update, a refused phone
     * permission or the server's login result.
     */
    private void showState(Object state) {
        // Results that arrive after the view has gone are ignored.
        if (isViewDetached()) {
            return;
        }
        if (state instanceof NoticeResponse.Notice) {
            indexView.showMaintenance((NoticeResponse.Notice) state);
        } else if (state instanceof UpdateResponse.Update) {
            indexView.showUpdate((UpdateResponse.Update) state);
        } else if (state instanceof Permission) {
            // A Permission item becomes a StateException shown through showError. The user sees
            // the phone_permission_denied text with a retry button, and the retry runs
            // checkServerState again.
            indexView.showError(new StateException(ResourceHelper.getString("phone_permission_denied")));
        } else if (state instanceof ApiResult) {
            ApiResult<?> result = (ApiResult<?>) state;
            // The result's success flag chooses the path: true leads to showHome, false shows the
            // message. Items of any other type fall through without effect.
            indexView.showLoginResult(result.isSuccess(), result.message);
        }
    }
}
