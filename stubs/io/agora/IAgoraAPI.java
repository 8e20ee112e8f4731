// Stand-in for the Agora Signaling SDK's IAgoraAPI (io.agora, the native signaling SDK that no
// registry here serves): only its ICallBack interface, with the callbacks this project implements
// (Manager/im/message/AgoraCallbackAdapter). AgoraAPIOnlySignal calls them.
package io.agora;

public interface IAgoraAPI {

    interface ICallBack {
        void onReconnecting(int nretry);

        void onReconnected(int fd);

        void onLoginSuccess(int uid, int fd);

        void onLogout(int ecode);

        void onLoginFailed(int ecode);

        void onError(String name, int ecode, String desc);

        void onLog(String txt);

        void onDbg(String title, byte[] buf);

        void onQueryUserStatusResult(String name, String status);

        void onUserAttrResult(String account, String name, String value);

        void onUserAttrAllResult(String account, String value);

        void onBCCall_result(String account, String functionName, String result);

        void onInvokeRet(String err, String name, String cmd);

        void onMsg(String who, String message, String type);

        void onChannelJoined(String channel);

        void onChannelJoinFailed(String channel, int ecode);

        void onChannelLeaved(String channel, int ecode);

        void onChannelUserJoined(String account, int uid);

        void onChannelUserLeaved(String account, int uid);

        void onChannelUserList(String[] accounts, int[] uids);

        void onChannelQueryUserNumResult(String channel, int ecode, int num);

        void onChannelQueryUserIsIn(String channel, String account, int isIn);

        void onChannelAttrUpdated(String channel, String name, String value, String type);

        void onInviteReceived(String channelID, String account, int uid, String extra);

        void onInviteReceivedByPeer(String channelID, String account, int uid);

        void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra);

        void onInviteRefusedByPeer(String channelID, String account, int uid, String extra);

        void onInviteFailed(String channelID, String account, int uid, int ecode, String extra);

        void onInviteEndByPeer(String channelID, String account, int uid, String extra);

        void onInviteEndByMyself(String channelID, String account, int uid);

        void onInviteMsg(String channelID, String account, int uid, String msgType, String msgData, String extra);

        void onMessageSendError(String messageID, int ecode);

        void onMessageSendProgress(String account, String messageID, String type, String status);

        void onMessageSendSuccess(String messageID);

        void onMessageAppReceived(String msg);

        void onMessageInstantReceive(String account, int uid, String msg);

        void onMessageChannelReceive(String channelID, String account, int uid, String msg);
    }
}
