/*
 * Wraps TalsaRen's callback-style init, login, pay and logout in RxJava Flowables, and forwards
 * Android lifecycle events to the SDK. Each subscription adds a one-shot callback to a
 * synchronised list for that kind, then starts the SDK call with one shared listener built in
 * initListeners. When the listener gets a result, it hands it to a cached thread pool, which calls
 * every callback in that list. Login and most lifecycle forwarders use the activity stored by
 * initSdk or setActivity, so one of those must run first. All pending callbacks of one kind get
 * the same result, so overlapping subscriptions finish together.
 */
package com.zenmelin.lrs.Manager.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.talsaren.android.TalsaRen;
import com.quavoto.TalsaRenLogoutHelper;
import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Http.request.CommonParams;
import com.zenmelin.lrs.util.DeviceInfo;
import com.zenmelin.wolf.common.util.HSON;
import com.zenmelin.wolf.common.util.Logger;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton bridge to the TalsaRen SDK. SDK results arrive on one listener per kind and are
 * fanned out on a cached thread pool to the registered callbacks of that kind.
 */
public class SdkManager {
    /**
     * Tag for the debug lines that initSdk and login write through Logger.
     */
    static final String TAG = SdkManager.class.getSimpleName();
    /**
     * One list per result kind. synchronizedList locks single calls on the list itself, and the
     * dispatch tasks hold that same lock for a whole loop, so a registration from another thread
     * waits until every callback has run.
     */
    private final List<ResultCallback> initCallbacks = Collections.synchronizedList(new ArrayList<ResultCallback>());
    private final List<Object> objects = Collections.synchronizedList(new ArrayList<Object>());
    private final List<Observer> observers = Collections.synchronizedList(new ArrayList<Observer>());
    private final List<StateListener> stateListeners = Collections.synchronizedList(new ArrayList<StateListener>());
    private final List<LoginCallback> loginCallbacks = Collections.synchronizedList(new ArrayList<LoginCallback>());
    /**
     * Logout callbacks; clearAll leaves this list as it is, so a logout subscription still pending
     * keeps getting its result.
     */
    private final List<ExitCallback> exitCallbacks = Collections.synchronizedList(new ArrayList<ExitCallback>());
    private final List<Object> pendingItems = Collections.synchronizedList(new ArrayList<Object>());
    private final List<PayCallback> payCallbacks = Collections.synchronizedList(new ArrayList<PayCallback>());
    /**
     * Created in the constructor. Every SDK listener hands its result to this pool, so app
     * callbacks run on pool threads rather than on the thread the SDK calls back on.
     */
    private ExecutorService executor = null;
    /**
     * Shared singletons exposed by the getters below; tracker is the AnalyticsTracker instance.
     */
    private SdkConfig config = TrackEventManager.getInstance();
    private ModeAchievements tracker = AnalyticsTracker.getInstance();
    private AchievementReporter channel = AchievementManager.getInstance();

    /**
     * Only InstanceHolder calls this. The pool is created before the listeners because each
     * listener needs it as soon as a result arrives.
     */
    private SdkManager() {
        executor = Executors.newCachedThreadPool();
        initListeners();
    }

    public SdkConfig getConfig() {
        return config;
    }

    public ModeAchievements getTracker() {
        return tracker;
    }

    public AchievementReporter getChannel() {
        return channel;
    }

    /**
     * The cached pool reuses idle threads or starts new ones, so results of different kinds can be
     * dispatched at the same time; within one kind the list lock runs them one after another.
     */
    private void runAsync(Runnable task) {
        executor.execute(task);

    }

    /**
     * Returns false in every case; no SDK state is consulted.
     */
    public boolean isSupported() {
        return false;
    }

    public void clearInitCallbacks() {
        synchronized (exitCallbacks) {
            initCallbacks.clear();
        }
    }

    public void clearStateListeners() {
        synchronized (stateListeners) {
            stateListeners.clear();
        }
    }

    public void clearInitCallbacksSynced() {
        synchronized (initCallbacks) {
            initCallbacks.clear();
        }
    }

    public void clearLoginCallbacks() {
        synchronized (loginCallbacks) {
            loginCallbacks.clear();
        }
    }

    public void clearPendingItems() {
        synchronized (pendingItems) {
            pendingItems.clear();
        }
    }

    public void clearObjects() {
        synchronized (objects) {
            objects.clear();
        }
    }

    public void clearObservers() {
        synchronized (observers) {
            observers.clear();
        }
    }

    public void clearPayCallbacks() {
        synchronized (payCallbacks) {
            payCallbacks.clear();
        }
    }

    /**
     * Empties the init, state, login, pending, object, observer and pay lists, but not
     * exitCallbacks.
     */
    public void clearAll() {
        clearStateListeners();
        clearInitCallbacks();
        clearInitCallbacksSynced();
        clearLoginCallbacks();
        clearPendingItems();
        clearObjects();
        clearObservers();
        clearPayCallbacks();
    }

    /**
     * Becomes true on the first prepare call; nothing in this class sets it back to false.
     */
    public boolean isActivityReady() {
        return activityReady;
    }

    /**
     * Set by initSdk and setActivity. login and the lifecycle forwarders that take no activity
     * pass this field to TalsaRen, so they get null until one of those two has run.
     */
    private Activity activity;

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Reports TalsaRen's push-enabled state for the given context.
     */
    public boolean isAvailable(Context activity) {
        return TalsaRen.isPushEnabled(activity);
    }

    /**
     * Enables TalsaRen push when isDev is true and disables it otherwise, then returns isDev
     * unchanged; for example, false turns push off and returns false.
     */
    public boolean setEnvironment(Context context, boolean isDev) {
        if (isDev) {
            TalsaRen.enablePush(context);
        } else {
            TalsaRen.disablePush(context);
        }
        return isDev;
    }

    /**
     * Holder idiom: the JVM builds INSTANCE when getInstance first touches this class, once and
     * with class-initialisation locking, so getInstance itself needs no synchronisation.
     */
    static class InstanceHolder {

        /**
         * The static-field-leak lint warning is silenced, although this singleton keeps an
         * Activity reference in its activity field.
         */
        @SuppressLint("StaticFieldLeak")
        static final SdkManager INSTANCE = new SdkManager();
    }

    public static SdkManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * These four SDK listeners are built once in initListeners, and every subscription of their
     * kind reuses them.
     */
    TalsaRen.InitCallback initListener;
    private TalsaRen.LoginCallback loginListener;
    private TalsaRen.AccountCallback payListener;
    private TalsaRen.LogoutCallback logoutListener;
    private boolean activityReady;
    private boolean initialized;
    /**
     * Set by the login dispatch on a successful result; nothing in this class resets it, logout
     * included.
     */
    private boolean loggedIn;

    /**
     * Builds one SDK listener per result kind. Each copies its arguments into final locals and
     * queues a pool task that calls that kind's callbacks.
     */
    private void initListeners() {
        initListener = new TalsaRen.InitCallback() {
            @Override
            public void onResult(final int code, final String message) {
                // Recorded before dispatch, so isInitialized already reflects this result when the
                // callbacks run; a later non-zero code sets it back to false.
                SdkManager.this.initialized = code == 0;
                runAsync(new Runnable() {
                    @Override
                    public void run() {
                        // This loop walks the live list under its lock, unlike the other
                        // listeners, which walk copies.
                        synchronized (initCallbacks) {
                            // One try wraps the whole loop, so if a callback throws, the callbacks
                            // after it do not get this result; the trace is printed and the task
                            // ends.
                            try {
                                for (final ResultCallback initCallback : initCallbacks) {
                                    initCallback.onResult(code, message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        };
        payListener = new TalsaRen.AccountCallback() {
            @Override
            public void onAccountResult(final String s, final int code, final String order) {
                runAsync(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (payCallbacks) {
                            try {
                                // Walks a copy because a pay subscription removes itself from
                                // payCallbacks inside onPay. Removing from the live ArrayList
                                // while iterating it would throw ConcurrentModificationException.
                                for (final PayCallback payCallback : new ArrayList<PayCallback>(payCallbacks)) {
                                    payCallback.onPay(code, s, order);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        };
        loginListener = new TalsaRen.LoginCallback() {
            @Override
            public void onLogin(String s, final int code, final String message, final String token) {
                runAsync(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (loginCallbacks) {
                            try {
                                // Copied for the same reason as the pay list: login subscriptions
                                // remove themselves from loginCallbacks while the loop runs.
                                for (final LoginCallback loginCallback : new ArrayList<LoginCallback>(loginCallbacks)) {
                                    // The token is parsed once per callback, so each callback gets
                                    // its own SdkUserInfo. A failed login carries no token (""), so
                                    // it reaches the callback with no user.
                                    loginCallback.onLogin(code, message, code == 0 ? toSdkUserInfo(parseToken(token)) : null);
                                    // Set inside the loop, so a successful result with no
                                    // registered callback leaves loggedIn unchanged.
                                    if (code == 0) {
                                        loggedIn = true;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        };
        logoutListener = new TalsaRen.LogoutCallback() {
            @Override
            public void onLogout(final int code, final String data) {
                runAsync(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (exitCallbacks) {
                            try {
                                // Copied because each logout subscription removes itself from
                                // exitCallbacks during onExit.
                                for (final ExitCallback exitCallback : new ArrayList<ExitCallback>(exitCallbacks)) {
                                    exitCallback.onExit(code, data);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Sets activityReady and returns true in every case; the activity argument is not stored.
     */
    public boolean prepare(Activity activity) {
        activityReady = true;
        return true;

    }

    public boolean isShareSupported() {
        return false;
    }

    /**
     * Completes at once with no items, matching isShareSupported returning false.
     */
    public Flowable<Placeholder> share(Context context, String title, String text, int type, String url, String imageUrl) {
        return Flowable.empty();
    }

    /**
     * On each subscription this registers an init callback and calls TalsaRen.init. Code 0 emits
     * one InitResult and completes; any other code fails with an InitException carrying that code.
     * The activity is stored when this method is called, not when the Flowable is subscribed.
     */
    public Flowable<InitResult> initSdk(final Activity activity) {
        Logger.debugWithTag(TAG, "long tu sdk sdk init start");
        // The SDK's login centre is shown on this activity unless setActivity names another.
        this.activity = activity;
        // apply ignores the Boolean; every subscription passes through this flatMap to build a
        // fresh Flowable.create.
        return Flowable.just(Boolean.valueOf(false)).flatMap(new Function<Boolean, Publisher<InitResult>>() {
            @Override
            public Publisher<InitResult> apply(Boolean aBoolean) throws Exception {

                return Flowable.create(new FlowableOnSubscribe<InitResult>() {
                    @Override
                    public void subscribe(final FlowableEmitter<InitResult> emitter) throws Exception {
                        final ResultCallback callback = new ResultCallback() {
                            @Override
                            public void onResult(int code, String error) {
                                // A cancelled subscription emits nothing for this result.
                                if (!emitter.isCancelled()) {
                                    if (code == 0) {
                                        emitter.onNext(new InitResult());
                                        emitter.onComplete();
                                        registerCallback(this);
                                        Logger.debugWithTag(TAG, "long tu sdk init success with message：" + error);
                                    } else {
                                        emitter.onError(new InitException(code, error));
                                        registerCallback(this);
                                        Logger.debugWithTag(TAG, "long tu sdk init failed with message" + error);
                                    }
                                }
                            }
                        };

                        emitter.setCancellable(new Cancellable() {
                            @Override
                            public void cancel() throws Exception {
                                registerCallback(callback);
                            }
                        });
                        // Registered before TalsaRen.init, so an init result delivered
                        // immediately still finds the callback.
                        addInitCallback(callback);
                        // Runtime permissions passed to TalsaRen.init: phone state, external
                        // storage write, audio recording and camera.
                        String[] permissions = {Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.CAMERA};

                        // The result arrives through the shared initListener, which calls every
                        // callback in initCallbacks, not only the one added by this subscription.
                        TalsaRen.init(activity, permissions, "1020017", "ko-kr", "0.9.1", initListener);


                    }

                    // Delegates to registerInitCallback, which adds the callback only when it is
                    // not already listed.
                    private void registerCallback(ResultCallback callback) {
                        registerInitCallback(callback);
                    }
                }, BackpressureStrategy.LATEST);
            }
        });
    }

    /**
     * Code 0 emits one LoginResult holding the SdkUserInfo built from the SDK token, then
     * completes; any other code fails with a LoginException carrying the code and message.
     */
    public Flowable<LoginResult> login() {
        // The SDK login (its login centre) starts on each subscription.
        return Flowable.create(new FlowableOnSubscribe<LoginResult>() {
            @Override
            public void subscribe(final FlowableEmitter<LoginResult> emitter) throws Exception {

                final LoginCallback callback = new LoginCallback() {
                    @Override
                    public void onLogin(int code, String message, SdkUserInfo info) {
                        // A cancelled subscription emits nothing; its callback was already removed
                        // by the Cancellable.
                        if (!emitter.isCancelled()) {
                            if (code == 0) {
                                Logger.debugWithTag(TAG, "long tu sdk login success with message:" + message);
                                emitter.onNext(new LoginResult(info));
                                emitter.onComplete();
                            } else {
                                Logger.debugWithTag(TAG, "long tu sdk login failed with message:" + message);
                                emitter.onError(new LoginException(code, message));
                            }
                            // Removed after either outcome, so each subscription handles exactly
                            // one login result.
                            removeLoginCallback(this);
                        }
                    }
                };
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        removeLoginCallback(callback);
                    }
                });
                // Registered before setLoginCallback starts the SDK login, so a result delivered
                // at once still finds this callback.
                addLoginCallback(callback);

                // Passes the stored activity rather than a parameter, so initSdk or setActivity
                // has to run before subscribing.
                TalsaRen.setLoginCallback(SdkManager.this.activity, loginListener);

            }
        }, BackpressureStrategy.LATEST);

    }

    /**
     * Never signals an error. Every result, whatever its code, becomes one EventParams and the
     * Flowable completes, so subscribers read the code to tell success from failure; for example,
     * onPay(0, msg, order) emits EventParams.of(0, msg, order).
     */
    public Flowable<EventParams> pay(final Activity activity) {
        return Flowable.create(new FlowableOnSubscribe<EventParams>() {
            @Override
            public void subscribe(final FlowableEmitter<EventParams> emitter) throws Exception {
                final PayCallback callback = new PayCallback() {
                    @Override
                    public void onPay(int code, String message, String data) {
                        if (!emitter.isCancelled()) {
                            emitter.onNext(EventParams.of(code, message, data));
                            emitter.onComplete();
                            removePayCallback(this);
                        }
                    }
                };
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        removePayCallback(callback);
                    }
                });
                // Added before TalsaRen.pay so an immediate result still reaches this
                // subscription.
                addPayCallback(callback);
                TalsaRen.pay(activity, payListener);
            }
        }, BackpressureStrategy.LATEST);
    }

    /**
     * Like pay, this never signals an error: each result code, zero or not, becomes a LogoutResult
     * built from code and data.
     */
    public Flowable<LogoutResult> logout(final Context context) {
        return Flowable.create(new FlowableOnSubscribe<LogoutResult>() {
            @Override
            public void subscribe(final FlowableEmitter<LogoutResult> e) throws Exception {
                final ExitCallback callback = new ExitCallback() {
                    @Override
                    public void onExit(int code, String data) {
                        if (!e.isCancelled()) {
                            e.onNext(LogoutResult.of(code, data));
                            e.onComplete();
                            removeExitCallback(this);
                        }
                    }
                };
                e.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        removeExitCallback(callback);
                    }
                });
                addExitCallback(callback);
                // TalsaRenLogoutHelper gets the shared logoutListener, which relays the result to
                // every registered ExitCallback.
                TalsaRenLogoutHelper.logout(context, logoutListener);
            }
        }, BackpressureStrategy.LATEST);
    }

    /**
     * Holds whether the latest init result had code 0; false until a result arrives.
     */
    public boolean isInitialized() {
        return initialized;
    }

    public void onActivityStart(FragmentActivity activity) {
        TalsaRen.onStart(activity);
    }

    /**
     * Ignores null and callbacks already listed, compared by equals; the add methods below follow
     * the same rule for their own lists.
     */
    public void addInitCallback(ResultCallback callback) {
        if (callback != null && !initCallbacks.contains(callback)) {
            initCallbacks.add(callback);
        }
    }

    public void addLoginCallback(LoginCallback callback) {
        if (callback != null && !loginCallbacks.contains(callback)) {
            loginCallbacks.add(callback);
        }
    }

    public void addPayCallback(PayCallback callback) {
        if (callback != null && !payCallbacks.contains(callback)) {
            payCallbacks.add(callback);
        }
    }

    public void addExitCallback(ExitCallback callback) {
        if (callback != null && !exitCallbacks.contains(callback)) {
            exitCallbacks.add(callback);
        }
    }

    public void addStateListener(StateListener listener) {
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }

    }

    public void addObserver(Observer observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }

    }

    /**
     * Same check-then-add as addInitCallback; initSdk's callbacks reach the list through this
     * method after a result and on cancel.
     */
    public void registerInitCallback(ResultCallback callback) {
        if (callback != null && !initCallbacks.contains(callback)) {
            initCallbacks.add(callback);
        }
    }

    /**
     * Null is ignored, and removing a callback that is not listed changes nothing; the pay and
     * exit removers behave the same.
     */
    public void removeLoginCallback(LoginCallback callback) {
        if (callback != null) {
            loginCallbacks.remove(callback);
        }
    }

    public void removePayCallback(PayCallback callback) {
        if (callback != null) {
            payCallbacks.remove(callback);
        }
    }

    public void removeExitCallback(ExitCallback callback) {
        if (callback != null) {
            exitCallbacks.remove(callback);
        }
    }

    /**
     * Unlike the other remove methods, a null argument clears every observer instead of doing
     * nothing.
     */
    public void removeObserver(Observer observer) {
        if (observer == null) {
            observers.clear();
        } else {
            observers.remove(observer);
        }
    }

    public void resetListeners() {
        TalsaRen.enablePush(null);
        TalsaRen.disablePush(null);
        TalsaRen.isPushEnabled(null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityResultCompat(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Uses the activity given to initSdk or set through setActivity.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        TalsaRen.onRequestPermissionsResult(requestCode,permissions,grantResults,activity);
    }

    /**
     * This forwarder and the later ones without an activity parameter pass the stored field. They
     * act on the activity from initSdk or setActivity, not necessarily the one now showing.
     */
    public void onRestart() {
        TalsaRen.onRestart(activity);
    }

    public void onResume() {
        TalsaRen.onResume(activity);
    }

    /**
     * Uses the application context from AppController instead of an activity.
     */
    public void onApplicationCreate() {
        TalsaRen.onCreate(AppController.getAppContext());
    }

    /**
     * Passes the given activity, unlike the forwarders that use the stored field.
     */
    public void onActivityCreate(Activity activity) {
        TalsaRen.onCreate(activity);
    }

    /**
     * The stored Activity is cast to Context for this SDK call.
     */
    public void onBackPressed() {
        TalsaRen.onBackPressed((Context) activity);
    }


    public void onNewIntent(Intent intent) {
    }

    public void onPause() {
        TalsaRen.onPause(activity);
    }

    public void onStop() {
        TalsaRen.onStop(activity);
    }

    public void onDestroy() {
        TalsaRen.onDestroy(activity);
    }

    public void onSaveState(Bundle outState) {
    }

    public void onRestoreState(Bundle outState) {
    }

    public void onConfigChanged(Configuration config) {
    }

    /**
     * Static, and distinct from the private String overload used by login. It copies channelId,
     * gameId, uid and token, sets serverId to "1", and adds MAC, model and OS version from
     * DeviceInfo. For example, an info with uid u1 and serverId 7 gives params with uid u1 and
     * serverId 1.
     */
    public static CommonParams parseToken(SdkUserInfo sdkUserInfo) {
        CommonParams params = new CommonParams();
        params.channelId = sdkUserInfo.channelId;
        params.gameId = sdkUserInfo.gameId;
        params.serverId = "1";
        params.uid = sdkUserInfo.uid;
        params.token = sdkUserInfo.token;
        params.mac = DeviceInfo.getNormalizedMac(AppController.getAppContext());
        params.device = DeviceInfo.getDeviceModel();
        params.os = DeviceInfo.getOsVersion();
        return params;
    }

    /**
     * Maps the parsed login reply: userId becomes uid and sign becomes token, while channelId,
     * gameId and serverId are set to fixed literals whatever the reply holds.
     */
    private static SdkUserInfo toSdkUserInfo(LoginRequest sdkUserInfo) {
        SdkUserInfo info = new SdkUserInfo();
        info.channelId = "520071";
        info.gameId = "520071";
        info.serverId = "1";
        info.uid = sdkUserInfo.userId;
        info.token = sdkUserInfo.sign;
        return info;
    }

    /**
     * Parses the SDK token string with HSON into a LoginRequest; login dispatch feeds the result
     * to toSdkUserInfo.
     */
    private LoginRequest parseToken(String data) {
        return HSON.parse(data, LoginRequest.class);
    }
}
