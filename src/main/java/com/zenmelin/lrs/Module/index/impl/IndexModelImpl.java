/*
 * Produces the index screen's data as RxJava streams. One stream is the SDK login followed by the
 * game server login. The other is a startup check that initializes the SDK, waits for the online
 * config, then picks the maintenance notice, the update description, or a permission request
 * followed by login. saveLoginData writes every successful login into UserSession,
 * ProfileStorageUtil and the path, logging, SDK config and IM helpers. setPermissions must be
 * called before checkServerState reaches its login branch. Read and parse failures become a
 * MessageException or StateException with a fixed message.
 */
package com.zenmelin.lrs.Module.index.impl;

import android.Manifest;
import android.text.TextUtils;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.talsaren.android.TalsaRen;
import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Http.ApiClient;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.result.LoginResponse;
import com.zenmelin.lrs.Http.result.NoticeResponse;
import com.zenmelin.lrs.Http.result.OnlineResponse;
import com.zenmelin.lrs.Http.result.UpdateResponse;
import com.zenmelin.lrs.Manager.OnlineConfig;
import com.zenmelin.lrs.Manager.ProfileStorageUtil;
import com.zenmelin.lrs.Manager.SnackbarUtil;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Manager.im.AgoraImManager;
import com.zenmelin.lrs.Manager.sdk.InitResult;
import com.zenmelin.lrs.Manager.sdk.LoginResult;
import com.zenmelin.lrs.Manager.sdk.SdkManager;
import com.zenmelin.lrs.Module.index.IndexActivity;
import com.zenmelin.lrs.Module.index.contract.IndexContract;
import com.zenmelin.lrs.event.error.MessageException;
import com.zenmelin.lrs.event.error.StateException;
import com.zenmelin.lrs.util.AppUtils;
import com.zenmelin.wolf.common.util.HSON;
import com.zenmelin.wolf.common.util.Logger;
import com.zenmelin.wolf.common.util.PathUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;

import okhttp3.ResponseBody;

import org.reactivestreams.Publisher;

public class IndexModelImpl implements IndexContract.IndexModel {

    /**
     * Set only through setPermissions and read only in checkServerState's login branch, which
     * throws a NullPointerException if it is still null there.
     */
    private RxPermissions view;

    /**
     * Stores nothing unless the result succeeded and carries both data and a user, so a failed
     * login leaves the earlier session values in place. On success the token, keys, profile, bag,
     * relation and stats are stored first. PathUtil and Logger are then set up for the user id
     * before the SDK config loads and the IM login starts. The agoraToken serves both as the
     * stored account and as the IM login token.
     */
    private void saveLoginData(ApiResult<LoginResponse> result) {
        if (result.isSuccess() && result.data != null && result.data.user != null) {
            UserSession.getInstance().setToken(result.data.accessToken);
            UserSession.getInstance().setAccount(result.data.agoraToken);
            // 设置登陆用户的私钥
            ProfileStorageUtil.setUserSecretKey(result.data.secretKey);
            UserSession.getInstance().setUserId(result.data.user.id);
            UserSession.getInstance().setUser(result.data.user);
            UserSession.getInstance().setBag(result.data.bagPack);
            UserSession.getInstance().setRelation(result.data.relation);
            UserSession.getInstance().setRecord(result.data.userStat);
            ProfileStorageUtil.setCreateRoomEnabled(result.data.user.receiveCreateRoom);
            PathUtil.getInstance().init(AppController.getAppContext(), result.data.user.id);
            Logger.init(AppController.getAppContext(), SnackbarUtil.hasPermission(AppController.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE), result.data.user.id);
            SdkManager.getInstance().getConfig().load();
            AgoraImManager.getInstance().login(result.data.user.id, result.data.agoraToken);
            SdkManager.getInstance().getConfig().updateRelation(result.data.relation);
        }
    }

    @Override
    public Flowable<ApiResult<LoginResponse>> login2(final IndexActivity activity) {
        // The SDK login is subscribed on the main thread. Its result then moves to an io thread,
        // where the server login request and saveLoginData run.
        return SdkManager.getInstance().login()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .flatMap(new Function<LoginResult, Publisher<ApiResult<LoginResponse>>>() {
                    @Override
                    public Publisher<ApiResult<LoginResponse>> apply(LoginResult loginResult) {
                        return ApiClient.getService().login(SdkManager.parseToken(loginResult.user));
                    }
                })
                .doOnNext(new Consumer<ApiResult<LoginResponse>>() {
                    @Override
                    public void accept(ApiResult<LoginResponse> apiResult) {
                        saveLoginData(apiResult);
                    }
                });
    }

    /**
     * Starts from one placeholder item, so setting the SDK activity and any SDK init happen only
     * when the stream is subscribed, not when this method is called.
     */
    private Flowable<InitResult> checkPreconditions(final IndexActivity activity) {
        return Flowable
                .just(new Object())
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object o) {
                        return checkInit(o);
                    }

                    public Flowable<InitResult> checkInit(Object o) {
                        // Already initialized skips the SDK init call and emits an empty result;
                        // the SDK's screens then open on this index screen again (after a logout
                        // it may still hold a screen that has since closed).
                        SdkManager.getInstance().setActivity(activity);
                        return SdkManager.getInstance().isInitialized() ? Flowable.just(new InitResult()) : SdkManager.getInstance().initSdk(activity);
                    }
                });
    }

    @Override
    public void setPermissions(RxPermissions permissions) {
        view = permissions;
    }

    @Override
    public Flowable<Object> checkServerState(final IndexActivity activity) {
        // subscribeOn reaches the placeholder source in checkPreconditions, so setActivity and
        // initSdk run on the main thread.
        return checkPreconditions(activity)
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<InitResult, Publisher<?>>() {
                    @Override
                    public Publisher<?> apply(InitResult initResult) {
                        // Starts the tracker, then concatenates the delayedTimer(3) stream with
                        // the config sync, so the sync is subscribed only after the timer
                        // completes. Only items that are Boolean true pass the filter. If neither
                        // stream emits true, the state check never runs. If several true items
                        // pass, it runs once for each.
                        SdkManager.getInstance().getTracker().start(activity);
                        return Flowable
                                .concat(
                                        AppUtils.delayedTimer(3).subscribeOn(Schedulers.computation()),
                                        OnlineConfig.getInstance().syncConfig().subscribeOn(Schedulers.io()))
                                .filter(new Predicate<Serializable>() {

                                    @Override
                                    public boolean test(Serializable serializable) {
                                        // A Boolean passes as its own value and anything else is
                                        // dropped. For example, true passes, while false or a
                                        // non-Boolean item does not.
                                        return serializable instanceof Boolean ? (boolean) serializable : false;
                                    }
                                });
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object o) {
                        return checkState(o);
                    }

                    // Picks exactly one branch, checked in this order: maintenance notice, then
                    // update description, then permission request and login.
                    public Publisher<?> checkState(Object o) {
                        // The maintenance branch needs closeT above 0, server time at or past
                        // closeT, and a non-empty maintainUrl. With closeT 1000, a server time of
                        // 999 skips it and 1000 or later takes it. A missing closeT reads as 0,
                        // which never takes it.
                        long closeT = OnlineConfig.getInstance().getLong("closeT", 0L);
                        String url = OnlineConfig.getInstance().getString("maintainUrl", null);
                        OnlineResponse.Version version = OnlineConfig.getInstance().getVersion();
                        // 维护公告
                        if (AppController.getInstance().getServerTime() - closeT >= 0 &&
                                closeT > 0 && !TextUtils.isEmpty(url)) {
                            // The body is read once and closed in finally on every path. An
                            // exception while reading or parsing becomes a MessageException, and a
                            // null body or null string becomes an error stream with a different
                            // message.
                            return ApiClient.getService().maintain(url)
                                    .concatMap(new Function<ResponseBody, Publisher<NoticeResponse.Notice>>() {
                                        @Override
                                        public Publisher<NoticeResponse.Notice> apply(ResponseBody body) throws MessageException {
                                            try {
                                                if (body != null) {
                                                    String value = body.string();
                                                    if (value != null) {
                                                        return Flowable.just(HSON.parse(value, NoticeResponse.Notice.class));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                throw new MessageException("server error 0x302");
                                            } finally {
                                                if (body != null) {
                                                    body.close();
                                                }
                                            }
                                            return Flowable.error(new MessageException("server error 0x301"));
                                        }
                                    });
                            // 版本更新
                        } else if (null != version &&
                                AppUtils.isVersionInRange(version.currVer, version.forceVer) && version.verInfoUrl != null) {
                            // Reached with a config version whose currVer and forceVer pass
                            // AppUtils.isVersionInRange and whose verInfoUrl is not null. The
                            // request goes to AppUtils.getUpdateUrl, and read, parse and close
                            // follow the same pattern with StateException.
                            return ApiClient.getService().update(AppUtils.getUpdateUrl())
                                    .flatMap(new Function<ResponseBody, Flowable<UpdateResponse.Update>>() {
                                        @Override
                                        public Flowable<UpdateResponse.Update> apply(ResponseBody body) throws StateException {
                                            try {
                                                if (body != null) {
                                                    String value = body.string();
                                                    if (value != null) {
                                                        return Flowable.just(HSON.parse(value, UpdateResponse.Update.class));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                throw new StateException("server error 0x204");
                                            } finally {
                                                if (body != null) {
                                                    body.close();
                                                }
                                            }
                                            return Flowable.error(new StateException("server error 0x205"));
                                        }
                                    });
                        }
                        // Reached when neither branch above applies. requestEach emits one
                        // Permission per result, and DROP discards any the downstream is not ready
                        // for. A denied permission is passed on as the Permission object itself,
                        // so the subscriber receives it in place of a login result.
                        return view.requestEach(Manifest.permission.READ_PHONE_STATE).toFlowable(BackpressureStrategy.DROP).flatMap(new Function<Permission, Flowable<?>>() {
                            @Override
                            public Flowable<?> apply(Permission permission) {
                                // When the permission is granted, the activity's error dialog is
                                // dismissed, the SDK login runs on the main thread, and the server
                                // login result is stored by saveLoginData as in login2.
                                if (permission.granted) {
                                    if (null != activity)
                                        activity.dismissErrorDialog();
                                    return SdkManager.getInstance().login()
                                            .subscribeOn(AndroidSchedulers.mainThread())
                                            .flatMap(new Function<LoginResult, Publisher<ApiResult<LoginResponse>>>() {
                                                @Override
                                                public Publisher<ApiResult<LoginResponse>> apply(LoginResult loginResult) {
                                                    // The SDK's notice after its login; its dialog is built on the UI thread.
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            TalsaRen.showNotice(activity);
                                                        }
                                                    });
                                                    return ApiClient.getService().login(SdkManager.parseToken(loginResult.user)).doOnNext(new Consumer<ApiResult<LoginResponse>>() {
                                                        @Override
                                                        public void accept(ApiResult<LoginResponse> apiResult) {
                                                            saveLoginData(apiResult);
                                                        }
                                                    });
                                                }
                                            });
                                } else {
                                    return Flowable.just(permission);
                                }
                            }
                        });
                    }
                });
    }


}
