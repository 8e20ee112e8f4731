/*
 * Receives callbacks from the Agora signaling SDK and keeps AgoraImManager's logged-in flag in
 * step with connection events: reconnecting, logout and error code 1003 clear it, while reconnect
 * and login success set it. Message send outcomes and instant peer messages go to an optional
 * MessageStatusListener, and user attribute and presence results go to an optional
 * UserAttrListener. Both listeners are installed together through setListeners. Channel, invite
 * and most other callbacks are only logged or ignored.
 */
package com.zenmelin.lrs.Manager.im.message;

import android.support.annotation.Nullable;

import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Manager.im.AgoraImManager;
import com.zenmelin.wolf.common.util.Logger;

import io.agora.IAgoraAPI;

public class AgoraCallbackAdapter implements IAgoraAPI.ICallBack {

    /**
     * Receives presence and user attribute results; it stays null until setListeners is called,
     * and results that arrive while it is null are dropped.
     */
    @Nullable
    private UserAttrListener userAttrListener;
    /**
     * Receives send outcomes and instant peer messages; as with the other listener, callbacks are
     * skipped while it is null.
     */
    @Nullable
    private MessageStatusListener messageListener;

    /**
     * Replaces both listeners at once, so passing null for one detaches it even when the caller
     * only means to change the other.
     */
    public void setListeners(@Nullable UserAttrListener userAttrListener, @Nullable MessageStatusListener messageStatusListener) {
        this.userAttrListener = userAttrListener;
        this.messageListener = messageStatusListener;
    }

    @Override
    public void onReconnecting(int nretry) {
        Logger.debugWithTag("AgoraIM", "agora im server reconnecting with retry count:" + nretry);
        AgoraImManager.getInstance().setLoggedIn(false);
    }

    @Override
    public void onError(String name, int ex, String desc) {
        Logger.debugWithTag("AgoraIM", "agora im handle error with name = "
                + name + " code = " + ex + " and desc = " + desc);
        // Only code 1003 starts recovery: the flag is cleared first, then autoLogin is called;
        // every other code is only logged.
        if (ex == 1003) {
            AgoraImManager.getInstance().setLoggedIn(false);
            AgoraImManager.getInstance().autoLogin();
        }
    }

    @Override
    public void onQueryUserStatusResult(String name, String status) {
        if (userAttrListener != null) {
            userAttrListener.onQueryUserStatusResult(name, status);
        }
    }

    @Override
    public void onDbg(String title, byte[] buf) {
        // noop
    }

    @Override
    public void onBCCall_result(String account, String functionName, String result) {

    }

    @Override
    public void onReconnected(int fd) {
        Logger.debugWithTag("AgoraIM", "agora im server reconnected");
        AgoraImManager.getInstance().setLoggedIn(true);
    }

    @Override
    public void onLoginSuccess(int uid, int fd) {
        Logger.debugWithTag("AgoraIM", "agora im login success");
        AgoraImManager.getInstance().syncData();
        AgoraImManager.getInstance().setLoggedIn(true);

        //登陆成功之后，更新当前用户的显示
        AgoraImManager.getInstance().updateProfile(UserSession.getInstance().getUser().nickname,UserSession.getInstance().getUser().avatar);
    }

    @Override
    public void onLogout(int ecode) {
        Logger.debugWithTag("AgoraIM", "agora im logout code = " + ecode);
        AgoraImManager.getInstance().setLoggedIn(false);
    }

    /**
     * The logged-in flag is left as it was; the failure code is only logged.
     */
    @Override
    public void onLoginFailed(int ecode) {
        Logger.debugWithTag("AgoraIM", "agora im login failed code = " + ecode);
    }

    @Override
    public void onInvokeRet(String err, String name, String cmd) {
        // noop
    }

    @Override
    public void onMsg(String who, String message, String type) {
        Logger.debugWithTag("AgoraIM", "agora im on msg  = " + who + " " + message + " " + type);
    }

    @Override
    public void onChannelJoined(String channel) {
        // noop
    }

    @Override
    public void onChannelJoinFailed(String channel, int ecode) {
        // noop
    }

    @Override
    public void onChannelLeaved(String channel, int ecode) {
        // noop
    }

    @Override
    public void onChannelUserJoined(String account, int uid) {
        // noop
    }

    @Override
    public void onChannelUserLeaved(String account, int uid) {
        // noop
    }

    @Override
    public void onChannelUserList(String[] accounts, int[] uids) {
        // noop
    }

    @Override
    public void onChannelQueryUserNumResult(String channel, int ecode, int num) {
        // noop
    }

    @Override
    public void onChannelQueryUserIsIn(String channel, String account, int isIn) {
        // noop
    }

    @Override
    public void onChannelAttrUpdated(String channel, String name, String value, String type) {
        // noop
    }

    @Override
    public void onInviteReceived(String channelID, String account, int uid, String extra) {
        // noop
    }

    @Override
    public void onInviteReceivedByPeer(String channelID, String account, int uid) {
        // noop
    }

    @Override
    public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {
        // noop
    }

    @Override
    public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) {
        // noop
    }

    @Override
    public void onInviteFailed(String channelID, String account, int uid, int ecode, String extra) {
        // noop
    }

    @Override
    public void onInviteEndByPeer(String channelID, String account, int uid, String extra) {
        // noop
    }

    @Override
    public void onInviteEndByMyself(String channelID, String account, int uid) {
        // noop
    }

    @Override
    public void onInviteMsg(String channelID, String account, int uid, String msgType, String msgData, String extra) {
        // noop
    }

    @Override
    public void onMessageSendError(String messageID, int ecode) {
        if (messageListener != null) {
            messageListener.onMessageSendError(messageID, ecode);
        }
    }

    @Override
    public void onMessageSendProgress(String account, String messageID, String type, String status) {
        if (messageListener != null) {
            messageListener.onMessageSendProgress(account, messageID, type, status);
        }
    }

    @Override
    public void onMessageSendSuccess(String messageID) {
        if (messageListener != null) {
            messageListener.onMessageSendSuccess(messageID);
        }
    }

    @Override
    public void onMessageAppReceived(String msg) {

    }

    @Override
    public void onMessageInstantReceive(String account, int uid, String msg) {
        if (messageListener != null) {
            messageListener.onMessageInstantReceive(account, uid, msg);
        }
    }

    @Override
    public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
        // noop
    }

    @Override
    public void onLog(String txt) {
        Logger.debugWithTag("AgoraIM", txt);
    }

    @Override
    public void onUserAttrResult(String account, String name, String value) {
        if (userAttrListener != null) {
            userAttrListener.onUserAttrResult(account, name, value);
        }
    }

    @Override
    public void onUserAttrAllResult(String account, String value) {
        if (userAttrListener != null) {
            userAttrListener.onUserAttrAllResult(account, value);
        }
    }
}
