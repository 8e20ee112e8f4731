/*
 * Applies IM SDK message events to the local database. For a send success or error, the stored
 * Message2 is looked up by ID on the AsyncExecutor thread and its status is rewritten. Instant
 * messages are routed by a JSON type field: type 0 becomes a stored message plus a conversation
 * update, type 1 calls incrementUnread and posts ScoreData, and type 2 shows a toast and logs the
 * user out. Conversations are the session objects cached in AgoraImManager; they are changed in
 * place and then handed to dispatchMessageFrom.
 */
package com.zenmelin.lrs.Manager.im.message;

import android.text.TextUtils;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.event.ScoreData;
import com.zenmelin.lrs.event.ValueHolder;
import com.zenmelin.lrs.Manager.im.AgoraImManager;
import com.zenmelin.lrs.Manager.im.AsyncExecutor;
import com.zenmelin.lrs.Manager.im.db.AGDatabase;
import com.zenmelin.lrs.Manager.im.db.entity.Conversation;
import com.zenmelin.lrs.Manager.im.db.entity.Message2;
import com.zenmelin.lrs.Manager.im.db.entity.MessageStatus;
import com.zenmelin.lrs.Manager.im.db.model.RemoteMessage;
import com.zenmelin.lrs.util.AppUtils;
import com.zenmelin.wolf.common.util.HSON;
import com.zenmelin.wolf.common.util.ToastUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageStatusHandler implements MessageStatusListener {

    @Override
    public void onMessageSendError(final String msgId, int code) {
        // The lookup and update run on AsyncExecutor's executor rather than the caller's thread;
        // the ValueHolder carrying the message ID is posted to EventBus only after the FAILED
        // status has been written.
        AGDatabase.getInstance().getMessageDao()
                .queryById(msgId)
                .subscribeOn(Schedulers.from(AsyncExecutor.getExecutor()))
                .doOnNext(new Consumer<Message2>() {
                    @Override
                    public void accept(Message2 message2) {
                        message2.setStatus(MessageStatus.FAILED);
                        AGDatabase.getInstance().getMessageDao().update(message2);

                        EventBus.getDefault().post(new ValueHolder(msgId));
                    }
                })
                .subscribe();
    }

    @Override
    public void onMessageSendProgress(String msgId, String status, String type, String name) {

    }

    @Override
    public void onMessageSendSuccess(String msgId) {
        // Follows the same lookup and update path as onMessageSendError, but posts no event
        // afterwards.
        AGDatabase.getInstance().getMessageDao()
                .queryById(msgId)
                .subscribeOn(Schedulers.from(AsyncExecutor.getExecutor()))
                .doOnNext(new Consumer<Message2>() {
                    @Override
                    public void accept(Message2 message2) {
                        message2.setStatus(MessageStatus.SUCCESS);
                        AGDatabase.getInstance().getMessageDao().update(message2);
                    }
                })
                .subscribe();
    }

    @Override
    public void onMessageInstantReceive(String account, int uid, final String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            // A missing or non-numeric type yields -1 and falls to default, so the message is
            // ignored; a missing data field is treated as an empty object.
            switch (json.optInt("type", -1)) {
                case 0:
                    saveReceivedMessage(account, json.optString("data", "{}"));
                    break;

                case 1:
                    // Type 1 reads no payload here; it bumps the unread counter and posts an empty
                    // ScoreData to subscribers.
                    ImMessageHelper.incrementUnread();

                    EventBus.getDefault().post(new ScoreData());
                    break;

                case 2:
                    // Type 2 shows the payload's content as a toast, then ends the session through
                    // AppUtils.logout.
                    RemoteMessage rm = HSON.parse(json.optString("data", "{}"), RemoteMessage.class);
                    ToastUtils.show(AppController.getAppContext(), rm.content);
                    AppUtils.logout(AppController.getAppContext());
                    break;

                default:
                    break;
            }
        } catch (JSONException je) {
            // Malformed JSON is printed and dropped; nothing is stored or retried.
            je.printStackTrace();
        }
    }

    private void saveReceivedMessage(final String account, final String data) {
        // Messages from blacklisted accounts are discarded before any parsing or database work.
        if (!AgoraImManager.getInstance().isInBlackList(account)) {
            AsyncExecutor.runAsync(new AsyncExecutor.Action() {
                @Override
                public void run() {
                    RemoteMessage rm = HSON.parse(data, RemoteMessage.class);

                    Message2 dm = ImMessageHelper.buildReceivedMessage(account, rm);
                    // The message row is inserted before the conversation is touched, so the
                    // session's last message ID refers to a row that already exists.
                    AGDatabase.getInstance().getMessageDao().insert(dm);

                    Conversation session = AgoraImManager.getInstance().getSession(account);
                    if (session == null) {
                        // createSession receives the new message ID and 0; the session is then
                        // counted as having one more unread message, inserted, cached in
                        // AgoraImManager, and the sender's attributes are requested so the
                        // nickname and avatar can be filled in.
                        session = ImMessageHelper.createSession(account, dm.msgId, 0);
                        session.setUnreadCount(session.getUnreadCount() + 1);
                        AGDatabase.getInstance().getConversationDao().insert(session);
                        AgoraImManager.getInstance().putSession(session);
                        AgoraImManager.getInstance().fetchUserAttributes(account);
                    } else {
                        session.setLastMsgId(dm.msgId);
                        // A session with 3 unread becomes 4; the attributes are fetched again only
                        // when no nickname is known yet.
                        session.setUnreadCount(session.getUnreadCount() + 1);
                        AGDatabase.getInstance().getConversationDao().update(session);

                        if (TextUtils.isEmpty(session.getChatUserNickname())) {
                            AgoraImManager.getInstance().fetchUserAttributes(account);
                        }
                    }
                    // This is set after the database write, on the session object shared with
                    // AgoraImManager's cache, which dispatchMessageFrom then receives along with
                    // the message.
                    session.setLastMessage(dm);

                    AgoraImManager.getInstance().dispatchMessageFrom(account, dm);
                }
            });
        }
    }
}
