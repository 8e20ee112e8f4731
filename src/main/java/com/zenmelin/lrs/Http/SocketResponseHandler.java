/*
 * Netty client handler for protobuf SResponse messages from the game server. Each response first
 * refreshes the server/local time offset. It then goes through a fixed chain: auth errors, login
 * result, room info, server errors, room events. The first handler that returns true consumes the
 * response. Anything left over goes to the HttpCallback registered for its protocol number. UI
 * work, listener notifications and callbacks are posted to the main looper. The callback map and
 * the listener list are shared between the socket thread and the main thread.
 */
package com.zenmelin.lrs.Http;

import android.os.Handler;
import android.os.Looper;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Http.rx.LoginCallback;
import com.zenmelin.lrs.Http.rx.NetworkErrors;
import com.zenmelin.lrs.Http.rx.ResponseUtils;
import com.zenmelin.lrs.Manager.GameStateHolder;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Module.basic.bean.UserBag;
import com.zenmelin.lrs.Module.basic.bean.UserRecord;
import com.zenmelin.lrs.event.FlagHolder;
import com.zenmelin.lrs.event.IntPair;
import com.zenmelin.lrs.event.NoticeData;
import com.zenmelin.lrs.event.ResponseHolder;
import com.zenmelin.lrs.event.RoomData;
import com.zenmelin.lrs.event.StringHolder;
import com.zenmelin.lrs.util.AppUtils;
import com.zenmelin.wolf.common.communication.netty.BaseClientHandler;
import com.zenmelin.wolf.common.communication.netty.NettyFacade;
import com.zenmelin.wolf.common.protocol.Auth;
import com.zenmelin.wolf.common.protocol.Resp;
import com.zenmelin.wolf.common.protocol.Room;
import com.zenmelin.wolf.common.util.Logger;
import com.zenmelin.wolf.common.util.ToastUtils;

import io.netty.channel.ChannelHandlerContext;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SocketResponseHandler extends BaseClientHandler {

    public static final String TAG = SocketResponseHandler.class.getSimpleName();

    /**
     * Last server timestamp (getSt) seen on any response.
     */
    private long serverTime;


    /**
     * LoginCallback listeners. Every access holds the list's own lock, and notifications run over
     * a copy.
     */
    private final List<LoginCallback> listeners = Collections.synchronizedList(new ArrayList<LoginCallback>());

    /**
     * Time of the last successful 4101 response. It starts at 0, so the first one is never treated
     * as a repeat.
     */
    private long lastRoomInfoTime = 0L;

    /**
     * Data of the last room info (4101), so that only a repeat of the same info is dropped.
     */
    private com.google.protobuf.ByteString lastRoomInfoData;


    /**
     * One callback per protocol number. Registering the same number again replaces the previous
     * callback.
     */
    private ConcurrentHashMap<Integer, HttpCallback> callbacks;
    /**
     * Posts work to the Android main thread, because onMessage and the other Netty hooks run on
     * the socket thread.
     */
    private Handler handler;

    public SocketResponseHandler() {
        callbacks = new ConcurrentHashMap<>();
        handler = new Handler(Looper.getMainLooper());
    }

    //记录服务器时间与本地时间的差值
    private void updateServerTime(final Resp.SResponse response) {
        serverTime = response.getSt();
        // Example: st = 1,000,500 and local time = 1,000,000 give an offset of +500 ms, which
        // AppController uses to derive server time.
        long timerOffset = this.serverTime - System.currentTimeMillis();
        AppController.getInstance().setTimeOffset(timerOffset);
    }

    /**
     * 终端协议处理
     */
    @Override
    public void onMessage(ChannelHandlerContext ctx, MessageLite msg) {
        // Messages of any other protobuf type are ignored.
        if (!(msg instanceof Resp.SResponse)) {
            return;
        }

        final Resp.SResponse response = (Resp.SResponse) msg;
        // The offset is refreshed before any handler runs, so error responses also update it.
        updateServerTime(response);
        //注意 这里return true和Android UI事件回调中return true同理 return true后面的方法就不会再做处理
        if (handleAuthError(response)) return;
        // The order matters. Auth checks run first, so codes 400, 401, 504 and a 500 on 1103 are
        // consumed before handleServerError sees them. handleRoomEvent only sees codes below 500.
        if (handleLoginResponse(response)) return;
        if (handleRoomInfo(response)) return;
        if (handleServerError(response)) return;
        if (handleRoomEvent(response)) return;
        // Only responses no handler claimed reach here, for example a successful response with a
        // protocol number that is not 1103, 4101, 4102, 4104 or 4105.
        dispatchCallback(response.getProtoNum(), response);
    }

    private boolean handleRoomEvent(Resp.SResponse response) {
        // Failed 4102/4104/4105 responses with codes below 500 skip this branch and reach
        // dispatchCallback.
        if (ResponseUtils.isSuccess(response)) {
            if (response.getProtoNum() == 4104 ||
                    response.getProtoNum() == 4105 ||
                    response.getProtoNum() == 4102) {
                // Sticky posting keeps this as the latest ResponseHolder, so subscribers
                // registered later still receive it.
                EventBus.getDefault().postSticky(new ResponseHolder(response.getProtoNum(), response));
                return true;
            }
        }
        return false;
    }

    //一秒内重复下发的房间信息直接丢弃
    private boolean handleRoomInfo(Resp.SResponse response) {
        if (response.getProtoNum() == 4101) {
            if (ResponseUtils.isSuccess(response)) {
                // A success repeating the previous one's data under 1000 ms after it is dropped.
                if(System.currentTimeMillis() - lastRoomInfoTime < 1000 && response.getData().equals(lastRoomInfoData)) {
                    // The timestamp is refreshed even when a repeat is dropped. Identical repeats
                    // at 0, 800 and 1600 ms are therefore all dropped after the first, because
                    // each gap is under 1000 ms.
                    lastRoomInfoTime = System.currentTimeMillis();
                    return true;
                } else {
                    lastRoomInfoTime = System.currentTimeMillis();
                    // Data is saved before parsing, so the duplicate check compares raw bytes and
                    // not parsed fields.
                    lastRoomInfoData = response.getData();
                    try {
                        // The old sticky room event and room info are cleared before posting, so
                        // late subscribers see only the new room state.
                        EventBus.getDefault().removeStickyEvent(ResponseHolder.class);
                        EventBus.getDefault().removeStickyEvent(Room.SRoomInfo.class);
                        // parseFrom throws on bad data. That path falls through to return false,
                        // and the response continues to the remaining handlers and can end up in
                        // dispatchCallback.
                        Room.SRoomInfo sInfo = Room.SRoomInfo.parseFrom(response.getData());
                        if (sInfo != null) {
                            Logger.debug("收到服務器下發的房間信息數據，放入消息隊列準備發送數據");
                            EventBus.getDefault().postSticky(sInfo);
                            return true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    private boolean handleServerError(final Resp.SResponse response) {
        // Every code of 500 or above that gets past handleAuthError is consumed here. The response
        // is read inside the posted runnable, which is possible because protobuf messages are
        // immutable.
        if (response.getCode() >= 500) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    switch (response.getCode()) {
                        case 501:
                            //房间已经不存在了
                            ToastUtils.show(AppController.getAppContext() , ResourceHelper.getString("room_not_exist"));
                            // A missing room posts both FlagHolder and RoomData, so subscribers of
                            // either type react.
                            EventBus.getDefault().post(new FlagHolder());
                            EventBus.getDefault().post(new RoomData());
                            break;
                        case 502:
                            ToastUtils.show(AppController.getAppContext() , response.getDesc());
                            // The IntPair carries the protocol number and the error code, for
                            // example (4102, 502).
                            EventBus.getDefault().post(new IntPair(response.getProtoNum(), response.getCode()));
                            break;
                        case 504:
                            //账号被抢占
                            ToastUtils.show(AppController.getAppContext(), ResourceHelper.getString("account_seizured_notice"));
                            AppUtils.logout(AppController.getAppContext());
                            break;
                        case 505:
                            ToastUtils.show(AppController.getAppContext(), response.getDesc());
                            break;
                        case 506:
                            //服务器停服公告
                            Logger.debugWithTag(TAG, "收到停服公告，准备停服");
                            EventBus.getDefault().post(new NoticeData());
                            break;
                        // 507 stops the Netty connection before FlagHolder is posted.
                        case 507:
                            NettyFacade.stop();
                            EventBus.getDefault().post(new FlagHolder());
                            break;
                        case 508:
                            GameStateHolder.getInstance().enterRoomAndActivate();
                            break;
                        default:
                            // Any other code, such as 503, shows the server's desc text and posts
                            // FlagHolder.
                            ToastUtils.show(AppController.getAppContext() , response.getDesc());
                            EventBus.getDefault().post(new FlagHolder());
                            break;
                    }
                }
            });
            return true;
        }
        return false;
    }

    //授权相关错误，退出登录
    private boolean handleAuthError(final Resp.SResponse response) {
        // 400 and 401 both show the lapsed-authorization toast and log the user out on the main
        // thread.
        if (response.getCode() == 400 || response.getCode() == 401) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(AppController.getAppContext() , ResourceHelper.getString("authorization_lapsed"));
                    AppUtils.logout(AppController.getAppContext());
                }
            });
            return true;
        } else if (response.getCode() == 504) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.logout(AppController.getAppContext());
                    // Sticky, so the server's desc message survives the logout and can be read by
                    // a screen created afterwards.
                    EventBus.getDefault().postSticky(new StringHolder(response.getDesc()));
                }
            });
            return true;
        } else if (response.getCode() == 500 && response.getProtoNum() == 1103) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(AppController.getAppContext() , ResourceHelper.getString("user_not_exist"));
                    AppUtils.logout(AppController.getAppContext());
                }
            });
            return true;
        } else {
            return false;
        }
    }

    private boolean handleLoginResponse(Resp.SResponse response) {
        // Only a successful 1103 gets here. A failed 1103 with a code below 500 falls through and
        // can be dispatched to a registered callback.
        if (response.getProtoNum() == 1103 && ResponseUtils.isSuccess(response)) {
            try {
                Auth.SValidateLogin login = Auth.SValidateLogin.parseFrom(response.getData());
                // Bag and record are stored in UserSession before listeners are notified, so
                // onLoginSuccess sees the updated session.
                UserSession.getInstance().setBag(UserBag.fromBag(login.getBag()));
                UserSession.getInstance().setRecord(UserRecord.fromRecord(login.getUserRecord()));
                notifyLoginSuccess(login);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            // It returns true even when parsing fails, so such a response is neither dispatched
            // nor reported to listeners.
            return true;
        }
        return false;
    }

    /**
     * 链接成功
     */
    @Override
    public void onConnected(ChannelHandlerContext ctx) {
        // On connect, each listener's onLoginFailed is called on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyConnected();
            }
        });
    }

    /**
     * 出现异常时调用
     */
    @Override
    public void onException(ChannelHandlerContext ctx, Throwable cause) {
        // Any channel exception leads to onLoginFinished on each listener, on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDisconnected();
            }
        });
    }

    /**
     * 授权失效
     */
    @Override
    public void onAuthFailed(int errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debugWithTag(TAG, "授权失效，需要重新登录！");
                ToastUtils.show(AppController.getAppContext(), ResourceHelper.getString("authorization_lapsed"));
                // Unlike handleAuthError, this path calls resetAndRestart rather than logout.
                AppUtils.resetAndRestart(AppController.getAppContext());
            }
        });
    }

    public void registerCallback(int protocolNumber, HttpCallback callback) {
        callbacks.put(protocolNumber, callback);
    }

    public void unregisterCallback(int protocolNumber) {
        callbacks.remove(protocolNumber);
    }

    /**
     * Removes every entry mapped to this callback, so a callback registered under several protocol
     * numbers is dropped from all of them. The ConcurrentHashMap values iterator supports remove.
     */
    public void removeCallback(HttpCallback callback) {
        Iterator<HttpCallback> iterator = callbacks.values().iterator();
        while (iterator.hasNext()) {
            HttpCallback orig = iterator.next();
            if (orig.equals(callback)) {
                iterator.remove();
            }
        }
    }

    private void dispatchCallback(int protocolNumber, final Resp.SResponse response) {
        // The lookup happens on the socket thread when the message arrives. Unregistering after
        // this line but before the post runs still delivers the response.
        final HttpCallback callback = callbacks.get(protocolNumber);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With no registered callback, the response is logged and dropped.
                if (response == null || callback == null) {
                    Logger.debugWithTag(TAG, "响应参数或者回调对象不存在，protocolNumber = " + protocolNumber);
                    return;
                }
                // Exceptions thrown by a callback are caught and handed to
                // NetworkErrors.handleError, so they do not propagate into the main looper.
                try {
                    callback.onResponse(protocolNumber, response);
                } catch (Exception e) {
                    e.printStackTrace();
                    NetworkErrors.handleError(e);
                }
            }
        });
    }

    // clear all callbacks
    public void clearCallbacks() {
        // Only per-protocol callbacks are cleared; LoginCallback listeners stay registered.
        callbacks.clear();
    }

    public void addListener(LoginCallback loginCallback) {
        // Locking the synchronized list itself uses the same monitor as snapshotListeners, so
        // adding a listener never overlaps with taking a copy.
        synchronized (listeners) {
            listeners.add(loginCallback);
        }
    }

    public void removeListener(LoginCallback loginCallback) {
        synchronized (listeners) {
            listeners.remove(loginCallback);
        }
    }

    /**
     * Called only from runnables already posted to the main thread.
     */
    private void notifyConnected() {
        Object[] array = snapshotListeners();
        if (array != null) {
            for (Object o : array) {
                ((LoginCallback) o).onLoginFailed();
            }
        }
    }

    private void notifyLoginSuccess(final Auth.SValidateLogin login) {
        // Called from the socket thread, so the loop is posted to the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Object[] array = snapshotListeners();
                if (array != null) {
                    for (Object o : array) {
                        ((LoginCallback) o).onLoginSuccess(login);
                    }
                }
            }
        });
    }

    private void notifyDisconnected() {
        Object[] array = snapshotListeners();
        if (array != null) {
            for (Object o : array) {
                ((LoginCallback) o).onLoginFinished();
            }
        }
    }

    /**
     * The copy is taken under the lock, so listeners may add or remove themselves during a
     * callback without disturbing the loop. It returns null instead of an empty array when no
     * listeners are registered.
     */
    private Object[] snapshotListeners() {
        synchronized (listeners) {
            if (listeners.size() > 0) {
                return listeners.toArray();
            }
            return null;
        }
    }

}
