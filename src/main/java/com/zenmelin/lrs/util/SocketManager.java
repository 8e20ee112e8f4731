/*
 * Keeps one SocketResponseHandler in a lazily created singleton and ties it to NettyFacade:
 * connect starts the socket with that handler, and the request, listener and observer methods add
 * or drop callbacks on it. Home and game server addresses are stored in the private
 * "socket_config" SharedPreferences. The static connect methods read those addresses back and
 * restart NettyFacade with the session token and the user's secret key. Saving a game address
 * reconnects right away, while saving a home address only stores it.
 */
package com.zenmelin.lrs.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenmelin.lrs.Http.HttpCallback;
import com.zenmelin.lrs.Http.SocketResponseHandler;
import com.zenmelin.lrs.Http.rx.LoginCallback;
import com.zenmelin.lrs.Manager.ProfileStorageUtil;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.wolf.common.communication.netty.ConnectionListener;
import com.zenmelin.wolf.common.communication.netty.NettyFacade;

/**
 * 网络请求管理器
 */
@SuppressLint("ApplySharedPref")
public class SocketManager {

    /** Socket消息处理类 */
    private SocketResponseHandler httpClient;

    private SocketManager() {
        // The handler created here is the one given to NettyFacade.start and used by every
        // callback method below.
        httpClient = new SocketResponseHandler();
    }

    public static SocketManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * INSTANCE is built when this holder class is first initialized, on the first getInstance()
     * call, and the JVM runs that initialization once, even across threads.
     */
    static class SingletonHolder {
        static SocketManager INSTANCE = new SocketManager();
    }

    /**
     * 等待连接到服务器
     *
     * @param context
     * @param handler
     * @param token
     * @param host
     * @param port
     */
    public void connect(Context context, ConnectionListener handler, String token, String secretKey, String host, int port) {
        // Starts NettyFacade with httpClient as its handler, then stores host and port as the home
        // address that connectHome reads later.
        NettyFacade.start(context, httpClient, token, secretKey, host, port);
        saveHomeConfig(context, host, port);
    }

    /**
     *  主站连接
     */
    public static void connectHome(Context context) {
        getInstance().connectHomeFromPrefs(context);
    }

    private void connectHomeFromPrefs(Context context) {
        // Unlike the game path, nothing is checked here before the restart: a missing host stays
        // null and a missing port falls back to 5090.
        SharedPreferences prefs = context.getSharedPreferences("socket_config", Context.MODE_PRIVATE);
        String host = prefs.getString("home_host", null);
        int port = prefs.getInt("home_port",  5090);
        NettyFacade.restart(UserSession.getInstance().getToken(), ProfileStorageUtil.getUserSecretKey(), host, port);
    }

    /**
     * 游戏连接
     */
    public static void connectGame(Context context) {
        getInstance().connectGameFromPrefs(context);
    }

    private void connectGameFromPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("socket_config", Context.MODE_PRIVATE);
        String host = prefs.getString("game_host", null);
        int port = prefs.getInt("game_port",  5090);
        String token = UserSession.getInstance().getToken();
        String secretKey = ProfileStorageUtil.getUserSecretKey();
        // Restarts only when a host, a token and a secret key are present and the port is not 0; a
        // missing port key gives 5090, so only a stored 0 fails the port test.
        if (!TextUtils.isEmpty(host) && port != 0 && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(secretKey)) {
            NettyFacade.restart(token, secretKey, host, port);
        }
    }

    /**
     * 保存主站ip
     * @param context
     * @param host
     * @param port
     */
    private void writeHomeConfig(Context context, String host, int port) {
        SharedPreferences prefs = context.getSharedPreferences("socket_config", Context.MODE_PRIVATE);
        // commit() writes synchronously, which is the reason for the ApplySharedPref lint
        // suppression on the class.
        prefs.edit().putString("home_host", host)
                .putInt("home_port", port)
                .commit();
    }

    public static void saveHomeConfig(Context context, String host, int port) {
        getInstance().writeHomeConfig(context, host, port);
    }

    /**
     * 保存游戏ip
     * @param context
     * @param host
     * @param port
     */
    private void writeGameConfig(Context context, String host, int port) {
        SharedPreferences prefs = context.getSharedPreferences("socket_config", Context.MODE_PRIVATE);
        prefs.edit().putString("game_host", host)
                .putInt("game_port", port)
                .commit();
    }

    public static void saveGameConfig(Context context, String host, int port) {
        getInstance().writeGameConfig(context, host, port);
        // Reconnects at once with the address just written, as long as connectGameFromPrefs finds
        // all of its checks met.
        connectGame(context);
    }


    /**
     * 请求服务器数据
     *
     * @param requestId 发送请求的ID 此ID为结果的请求ID
     * @param handler   回调接口
     */
    public void request(int requestId, HttpCallback handler) {
        // Registers the callback under requestId on the shared handler; cancelRequest removes it
        // by the same id, and removeListener removes it by the callback object.
        if (this.httpClient != null) {
            this.httpClient.registerCallback(requestId, handler);
        }
    }

    /**
     * 取消请求
     *
     * @param requestId 请求编号
     */
    public void cancelRequest(int requestId) {
        if (this.httpClient != null) {
            this.httpClient.unregisterCallback(requestId);
        }
    }

    /**
     * 移除回调通知监听
     *
     * @param handler
     */
    public void removeListener(HttpCallback handler) {
        if (this.httpClient != null) {
            this.httpClient.removeCallback(handler);
        }
    }

    /**
     * 清理所有回调
     */
    public void release() {
        if (this.httpClient != null) {
            // Drops every request callback registered on the shared handler.
            this.httpClient.clearCallbacks();
        }
    }

    /**
     * 添加回调通知监听
     *
     * @param callback
     */
    public void addObserver(LoginCallback callback) {
        if (this.httpClient != null) {
            this.httpClient.addListener(callback);
        }
    }

    /**
     * 移除回调通知监听
     *
     * @param callback
     */
    public void removeObserver(LoginCallback callback) {
        if (this.httpClient != null) {
            this.httpClient.removeListener(callback);
        }
    }
}
