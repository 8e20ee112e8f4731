/*
 * Acts as the main screen's presenter. It registers with AppController on reset and unregisters on
 * release. It can check for a newer app version and tell the MainUpdateView, and it reacts to a
 * login result by connecting to the game socket. It also tracks whether the screen is resumed
 * across pause, resume and saved state. Most callbacks return early once the view is detached. The
 * version check fetches on the io scheduler and delivers its result on the main thread.
 */
package com.zenmelin.lrs.Module.main.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Base.BasePresenter;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Http.rx.LoginCallback;
import com.zenmelin.lrs.Module.basic.bean.UserTag;
import com.zenmelin.lrs.Module.main.contract.MainContract;
import com.zenmelin.lrs.Module.main.repository.MainRepository;
import com.zenmelin.lrs.util.SocketManager;
import com.zenmelin.wolf.common.communication.netty.NettyFacade;
import com.zenmelin.wolf.common.communication.network.AppUpdateChecker;
import com.zenmelin.wolf.common.protocol.Auth;
import com.zenmelin.wolf.common.util.HSON;
import com.zenmelin.wolf.common.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.Response;

public class MainActivity2 extends BasePresenter implements LoginCallback, MainContract.MainView {

    /**
     * True between onResume and onPause, saved under the key "onResume" so it survives recreation.
     */
    private boolean resumed;
    /**
     * Cleared on each successful login before any socket connect.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    public MainActivity2(MainContract.MainUpdateView view) {
        super(view);
    }

    @NonNull
    @Override
    protected Marker createModel() {
        return createMainModel();
    }

    @NonNull
    protected MainContract.MainPresenter createMainModel() {
        return new MainRepository();
    }

    @Override
    public void reset() {
        // Paired with the unregister call in release, so reset is expected to come before release.
        AppController.getInstance().registerHttpActivity(this);
        // the update check only runs in beta builds
        if ("release".equals("beta")) {
            Observable.create(new ObservableOnSubscribe<UserTag>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<UserTag> emitter) throws IOException {
                    Response response;

                    response = AppUpdateChecker.getInstance().fetchLatestVersion();

                    // Only a non-null, successful response is parsed; its body is read once as a
                    // string and then closed.
                    if (response != null && response.isSuccessful()) {
                        UserTag userTag = HSON.parse(response.body().string(), UserTag.class);
                        Logger.debugWithTag("MainActivity", response.body().toString());
                        response.body().close();
                        emitter.onNext(userTag);
                        emitter.onComplete();
                    } else {
                        emitter.onNext((UserTag) null);
                        emitter.onComplete();
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<UserTag>() {
                        @Override
                        public void accept(@NonNull UserTag userTag) {
                            // A notice is shown only when the tag's name is all digits and above
                            // 11. For example, "12" shows userTag.value, while "11", "v12" or an
                            // empty name shows nothing.
                            if (!isViewDetached() && userTag != null
                                    && !TextUtils.isEmpty(userTag.name)
                                    && TextUtils.isDigitsOnly(userTag.name)
                                    && Integer.parseInt(userTag.name) > 11) {
                                ((MainContract.MainUpdateView) getView()).showUpdateNotice(userTag.value);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) {
                            // errors of the update check are ignored
                        }
                    });
        }
    }

    @Override
    public void onLoginFailed() {

    }

    @Override
    public void onLoginFinished() {
        // Does nothing beyond the detached check.
        if (isViewDetached()) return;
    }

    @Override
    public void onLoginSuccess(Auth.SValidateLogin login) {
        try {
            Logger.debugWithTag("AuthResult", login.toString());
            if (isViewDetached()) return;
            if (subscriptions != null) subscriptions.clear();

            // Because && binds tighter than ||, this connects when the state is 2, or when a room
            // id is present and above 0. For example, state 0 with room 5 connects, while state 0
            // with no room does not.
            if (login.getCurrentStat() == 2 || login.hasRoomId() && login.getRoomId() > 0) {
                SocketManager.connectGame(AppController.getAppContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        if (isViewDetached()) return;
        if (!NettyFacade.isAuthorized()) {
        }

        resumed = true;
        Logger.debugWithTag("MainActivity", "onResume");
    }

    @Override
    public void onPause() {
        if (isViewDetached()) return;
        resumed = false;
        Logger.debugWithTag("MainActivity", "onPause");
    }

    @Override
    public void onSaveState(Bundle outState) {
        if (isViewDetached()) return;
        // Written only while attached; on restore, a missing key falls back to false.
        outState.putBoolean("onResume", resumed);
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            resumed = savedInstanceState.getBoolean("onResume", false);
        }
    }

    @Override
    public void release() {
        // Base cleanup runs first, then the registration made in reset is removed.
        super.release();
        AppController.getInstance().unregisterHttpActivity(this);
    }
}
