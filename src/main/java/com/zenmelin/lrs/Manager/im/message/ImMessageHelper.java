package com.zenmelin.lrs.Manager.im.message;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Manager.ProfileStorageUtil;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Manager.im.AgoraImManager;
import com.zenmelin.lrs.Manager.im.db.AGDatabase;
import com.zenmelin.lrs.Manager.im.db.entity.Conversation;
import com.zenmelin.lrs.Manager.im.db.entity.Message2;
import com.zenmelin.lrs.Manager.im.db.entity.MessageDirection;
import com.zenmelin.lrs.Manager.im.db.entity.MessageStatus;
import com.zenmelin.lrs.Manager.im.db.model.Envelope;
import com.zenmelin.lrs.Manager.im.db.model.RemoteMessage;
import com.zenmelin.lrs.Module.home.adapter.ChatAdapter;
import com.zenmelin.lrs.Module.home.model.ChatOne;
import com.zenmelin.lrs.Widget.SimpleAvatarView;
import com.zenmelin.lrs.util.AvatarLoader;
import com.zenmelin.wolf.common.util.DateUtils;
import com.zenmelin.wolf.common.util.Logger;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ImMessageHelper {

    public static Message2 buildReceivedMessage(String sender, RemoteMessage remoteMessage){
        Message2 message2 = new Message2();
        message2.setMsgId(remoteMessage.msgId);
        message2.setContent(remoteMessage.content);
        message2.setExt(remoteMessage.ext);
        message2.setMsgTime(remoteMessage.timestamp);
        message2.setStatus(MessageStatus.SUCCESS);
        message2.setUnread(true);
        message2.setConversationId(sender);
        message2.setDirection(MessageDirection.RECEIVE);
        return message2;
    }

    public static Message2 buildSentMessage(String sender, RemoteMessage remoteMessage){
        Message2 message2 = new Message2();
        message2.setMsgId(remoteMessage.msgId);
        message2.setContent(remoteMessage.content);
        message2.setExt(remoteMessage.ext);
        message2.setMsgTime(remoteMessage.timestamp);
        message2.setStatus(MessageStatus.CREATE);
        message2.setUnread(false);
        message2.setConversationId(sender);
        message2.setDirection(MessageDirection.SEND);
        return message2;
    }

    public static Envelope<RemoteMessage> buildMessageWrapper(String id, String ext, String content){
        Envelope<RemoteMessage> envelope = new Envelope<>();
        RemoteMessage message = new RemoteMessage();
        message.content = content;
        message.msgId = id;
        message.timestamp = AppController.getInstance().getServerTime();
        envelope.type = 0;
        envelope.data = message;
        return envelope;
    }

    public static Conversation createSession(String receiver, String lastMsgId, int chatType){
        Conversation session = new Conversation();
        session.setLastMsgId(lastMsgId);
        session.setChatType(chatType);
        session.setConversationId(receiver);
        session.setChatUserId(receiver);
        session.setUnreadCount(0);
        return session;
    }

    public static ChatOne toChatOne(Conversation session){
        return new ChatOne(session.getChatUserAvatar(), session.getChatUserNickname(), session.getChatUserId());
    }

    public static String formatUnreadBadge(Conversation session) {
        int unread = session.getUnreadCount();

        return unread > 0 && unread <= 99 ? String.format(Locale.getDefault(), "%d", unread) : unread > 99 ? "99+" : null;
    }

    public static Single<List<Conversation>> loadConversations() {
        return Flowable
                .create(new FlowableOnSubscribe<Conversation>() {
                    @Override
                    public void subscribe(FlowableEmitter<Conversation> emitter) {
                        for (Conversation conversation : AGDatabase.getInstance().getConversationDao().getAll()) {
                            emitter.onNext(conversation);
                        }
                        emitter.onComplete();
                    }
                }, BackpressureStrategy.LATEST)
                .filter(new Predicate<Conversation>() {
                    @Override
                    public boolean test(Conversation session) {
                        return !TextUtils.isEmpty(session.lastMsgId);
                    }
                })
                .map(new Function<Conversation, Conversation>() {
                    @Override
                    public Conversation apply(Conversation sesson) {
                        sesson.setLastMessage(AGDatabase.getInstance().getMessageDao().findById(sesson.lastMsgId));
                        return sesson;
                    }
                })
                .toSortedList(new Comparator<Conversation>() {
                    @Override
                    public int compare(Conversation o1, Conversation o2) {
                        int res = 0;
                        if (o1.resolveLastMessage() != null && o2.resolveLastMessage() != null) {
                            if (o2.resolveLastMessage().getMsgTime() > o1.resolveLastMessage().getMsgTime()) {
                                res = 1;
                            } else if (o2.resolveLastMessage().getMsgTime() == o1.resolveLastMessage().getMsgTime()) {
                                res = 0;
                            } else {
                                res = -1;
                            }
                        }
                        return res;
                    }
                });

    }

    public static String displayName(String nickname) {
        return TextUtils.isEmpty(nickname) ? ResourceHelper.getString("no_name") : nickname;
    }

    /**
     * 加载聊天记录
     */
    public static Flowable<List<Message2>> loadMessages(final String chatUserId, final int offset, final int limit, final long beforeTime) {
        return Flowable.create(new FlowableOnSubscribe<List<Message2>>() {
            @Override
            public void subscribe(FlowableEmitter<List<Message2>> emitter) {
                emitter.onNext(AgoraImManager.getInstance().queryMessages(chatUserId, offset, limit, beforeTime));
                emitter.onComplete();
            }
        }, BackpressureStrategy.LATEST)
                .takeWhile(new Predicate<List<Message2>>() {
                    @Override
                    public boolean test(List<Message2> messages) {
                        final int CNT = AgoraImManager.getInstance().countMessages(chatUserId);
                        return offset < CNT;
                    }
                });
    }

    public static void setUserAvatar(ChatOne userOnline, SimpleAvatarView userAvatar,MessageDirection direction) {
        if (direction== MessageDirection.SEND){
            String avatar= UserSession.getInstance().getUser().avatar;
            AvatarLoader.loadAvatar(userAvatar.getContext(),userAvatar,avatar);
            Logger.debugWithTag("TAG","setUserAvatar() called with: avatar = [" + avatar + "]");
        }else {
            AvatarLoader.loadAvatar(userAvatar.getContext(), userAvatar, userOnline.avatar);
            Logger.debugWithTag("TAG","setUserAvatar() called with: avatar = [" + userOnline.avatar + "]");

        }
    }

    public static void showTimeHeader(ChatAdapter chatAdapter, int position, Message2 message2, TextView textView) {
        if (position == 0) {
            textView.setText(DateUtils.formatDate(new Date(message2.getMsgTime())));
            textView.setVisibility(View.VISIBLE);
            return;
        }

        Message2 dbModel = (Message2) chatAdapter.getItem(position - 1);
        if (dbModel != null) {
            if (DateUtils.isSameDay(message2.getMsgTime(), dbModel.getMsgTime())) {
                textView.setVisibility(View.GONE);
                return;
            }
        }

        textView.setText(DateUtils.formatDate(new Date(message2.getMsgTime())));
        textView.setVisibility(View.VISIBLE);
    }

    public static void showMessageText(Message2 message2, TextView textView) {
        String text = message2.getContent();

        textView.setMovementMethod(null);
        textView.setText(text);
    }

    private static int unreadCount;

    static void incrementUnread() {
        if (unreadCount == 0) {
            unreadCount = ProfileStorageUtil.getNewFollowCount();
        }
        unreadCount++;
        ProfileStorageUtil.setNewFollowCount(unreadCount);
    }

    public static int getUnreadCount() {
        if (unreadCount == 0) {
            unreadCount = ProfileStorageUtil.getNewFollowCount();
        }
        return unreadCount;
    }

    public static void clearUnread() {
        ProfileStorageUtil.setNewFollowCount(0);
        unreadCount = 0;
    }
}
