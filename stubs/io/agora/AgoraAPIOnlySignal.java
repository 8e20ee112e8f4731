// Stand-in for the Agora Signaling SDK's AgoraAPIOnlySignal (io.agora, a native SDK that no registry
// here serves), with only the members this project calls (Manager/im/AgoraImManager). The signaling
// server is this process: login2 puts the account on a process-wide list of online accounts,
// messageInstantSend hands the message to the client that is logged in under the named account
// (onMessageInstantReceive there, onMessageSendSuccess here) or reports onMessageSendError when no
// client is, setAttr keeps the user's attributes and getUserAttrAll returns them as one JSON object.
// As in the SDK, every result comes back through the ICallBack on the SDK's own thread, and calls
// made while logged out report GENERAL_E_NOT_LOGIN (1003) through onError. Each getInstance call
// gives a separate client, so a second account (another device) can log in within this process.
package io.agora;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AgoraAPIOnlySignal {

    // Error codes of the Agora Signaling SDK.
    public static final int LOGOUT_E_USER = 101;
    public static final int LOGOUT_E_KICKED = 103;
    public static final int LOGIN_E_FAILED = 202;
    public static final int SENDMESSAGE_E_OTHER = 400;
    public static final int GENERAL_E_NOT_LOGIN = 1003;

    /** Accounts logged in in this process, with the client that holds each. */
    private static final Map<String, AgoraAPIOnlySignal> ONLINE = new HashMap<>();
    /** User attributes by account; they outlive the login, as on the signaling server. */
    private static final Map<String, Map<String, String>> ATTRIBUTES = new HashMap<>();

    private static final ExecutorService SDK_THREAD = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "agora-signal");
            thread.setDaemon(true);
            return thread;
        }
    });

    private volatile IAgoraAPI.ICallBack callback;
    private String account;
    private int uid;

    public static AgoraAPIOnlySignal getInstance(Context context, String appId) {
        return new AgoraAPIOnlySignal();
    }

    public void callbackSet(IAgoraAPI.ICallBack callBack) {
        this.callback = callBack;
    }

    /**
     * The SDK checks appId and token with the signaling service, and the login can fail on them.
     * Here appId, token, deviceID and the retry arguments are ignored, and only a null or empty
     * account fails.
     */
    public void login2(String appId, final String account, String token, final int uid, String deviceID,
                       int retry_time_in_s, int retry_count) {
        post(new Runnable() {
            @Override
            public void run() {
                if (account == null || account.isEmpty()) {
                    callback.onLoginFailed(LOGIN_E_FAILED);
                    return;
                }
                AgoraAPIOnlySignal previous = ONLINE.put(account, AgoraAPIOnlySignal.this);
                AgoraAPIOnlySignal.this.account = account;
                AgoraAPIOnlySignal.this.uid = uid;
                // The same account logging in elsewhere ends the older session.
                if (previous != null && previous != AgoraAPIOnlySignal.this) {
                    previous.account = null;
                    previous.notifyLogout(LOGOUT_E_KICKED);
                }
                callback.onLoginSuccess(uid, 0);
            }
        });
    }

    public void logout() {
        post(new Runnable() {
            @Override
            public void run() {
                if (account != null) {
                    leave();
                    notifyLogout(LOGOUT_E_USER);
                }
            }
        });
    }

    public void setAttr(final String name, final String value) {
        post(new Runnable() {
            @Override
            public void run() {
                if (checkLoggedIn("setAttr")) {
                    Map<String, String> attrs = ATTRIBUTES.get(account);
                    if (attrs == null) {
                        attrs = new HashMap<>();
                        ATTRIBUTES.put(account, attrs);
                    }
                    // An attribute set to null is deleted.
                    if (value == null) {
                        attrs.remove(name);
                    } else {
                        attrs.put(name, value);
                    }
                }
            }
        });
    }

    public void getUserAttrAll(final String account) {
        post(new Runnable() {
            @Override
            public void run() {
                if (checkLoggedIn("getUserAttrAll")) {
                    Map<String, String> attrs = ATTRIBUTES.get(account);
                    JSONObject json = new JSONObject(attrs == null ? new HashMap<String, String>() : attrs);
                    callback.onUserAttrAllResult(account, json.toString());
                }
            }
        });
    }

    public void messageInstantSend(final String account, int uid, final String msg, final String msgID) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!checkLoggedIn("messageInstantSend")) {
                    callback.onMessageSendError(msgID, GENERAL_E_NOT_LOGIN);
                    return;
                }
                AgoraAPIOnlySignal peer = ONLINE.get(account);
                if (peer == null || peer.callback == null) {
                    callback.onMessageSendError(msgID, SENDMESSAGE_E_OTHER);
                    return;
                }
                peer.callback.onMessageInstantReceive(AgoraAPIOnlySignal.this.account, AgoraAPIOnlySignal.this.uid, msg);
                callback.onMessageSendSuccess(msgID);
            }
        });
    }

    public void destory() {
        post(new Runnable() {
            @Override
            public void run() {
                if (account != null) {
                    leave();
                }
                callback = null;
            }
        });
    }

    private void leave() {
        if (ONLINE.get(account) == this) {
            ONLINE.remove(account);
        }
        account = null;
    }

    private boolean checkLoggedIn(String name) {
        if (account == null) {
            callback.onError(name, GENERAL_E_NOT_LOGIN, "not login");
            return false;
        }
        return true;
    }

    private void notifyLogout(int ecode) {
        if (callback != null) {
            callback.onLogout(ecode);
        }
    }

    /** Runs the call on the SDK thread; a destroyed client (no callback) reports nothing. */
    private void post(final Runnable call) {
        SDK_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    call.run();
                }
            }
        });
    }
}
