/*
 * Singleton that connects the instant-messaging signal client to the local database and keeps two
 * in-memory caches: conversations keyed by chat user id, and a black list of users. Sending a
 * message saves it, creates or updates that user's conversation, hands a JSON envelope to the
 * signal client and then notifies listeners on the main thread. syncData fills both caches on the
 * AsyncExecutor background thread. The black list is read from the database first and fetched from
 * the network only when the table is empty, and fetched users are written back. logout and release
 * tear down the signal client, clear the database instance and empty both caches.
 */
package com.zenmelin.lrs.Manager.im;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Http.ApiClient;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.PageResult;
import com.zenmelin.lrs.Http.result.UserSummaryResponse;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Manager.im.db.AGDatabase;
import com.zenmelin.lrs.Manager.im.db.entity.ChatUser;
import com.zenmelin.lrs.Manager.im.db.entity.Conversation;
import com.zenmelin.lrs.Manager.im.db.entity.Message2;
import com.zenmelin.lrs.Manager.im.db.model.Envelope;
import com.zenmelin.lrs.Manager.im.db.model.RemoteMessage;
import com.zenmelin.lrs.Manager.im.message.AgoraCallbackAdapter;
import com.zenmelin.lrs.Manager.im.message.DbNames;
import com.zenmelin.lrs.Manager.im.message.ImMessageHelper;
import com.zenmelin.lrs.Manager.im.message.MessageSavedListener;
import com.zenmelin.lrs.Manager.im.message.MessageStatusHandler;
import com.zenmelin.lrs.Manager.im.message.UserAttrHandler;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.util.HSON;
import com.zenmelin.wolf.common.util.Logger;

import io.agora.AgoraAPIOnlySignal;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The type Agora im manager. 灵动IM总管理器
 */
public class AgoraImManager {
    /**
     * Declared volatile so the double-checked locking in getInstance never hands out a partly
     * built manager.
     */
    private static volatile AgoraImManager instance;
    private Handler mainHandler;
    private final List<MessageSavedListener> listeners;
    /**
     * Keyed by chat user id: putSession uses chatUserId and sendMessage looks up by receiver, so
     * the two must hold the same kind of id.
     */
    private HashMap<String, Conversation> sessions;
    private String appId;
    private AgoraAPIOnlySignal signal;
    /**
     * Nothing in this class changes this flag except setLoggedIn, so autoLogin keeps calling login
     * until outside code reports success.
     */
    private boolean loggedIn;
    /**
     * Reused by isInBlackList on every call, so a lookup allocates no new object.
     */
    private ChatUser probe = new ChatUser();
    private LinkedList<ChatUser> blackList;

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    private AgoraImManager() {
        // 我们把APPID存在ag_app_id字符串中
        appId = ResourceHelper.getString("ag_app_id");
        // A failure here is rethrown unchecked with its stack trace, so getInstance fails instead
        // of returning a manager whose signal is null.
        try {
            // 用appId初始化signal对象，signal是 AgoraAPI的对象。
            signal = AgoraAPIOnlySignal.getInstance(AppController.getAppContext(), appId);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(ex));
        }
        AgoraCallbackAdapter eventHandler = new AgoraCallbackAdapter();
        // The adapter routes user attribute results and message status results to these two
        // handlers.
        eventHandler.setListeners(new UserAttrHandler(), new MessageStatusHandler());
        // 在signal上添加回调方法
        signal.callbackSet(eventHandler);
        // 把所有需要执行UI更新方法的切回主线程的时候，用到主线程的Handler
        mainHandler = new Handler(Looper.getMainLooper());
        // listeners用到同步锁
        listeners = Collections.synchronizedList(new ArrayList<>());
        sessions = new HashMap<>();
        blackList = new LinkedList<>();
    }

    // 单例模式
    public static AgoraImManager getInstance() {
        if (instance == null) {
            synchronized (AgoraImManager.class) {
                if (instance == null) {
                    instance = new AgoraImManager();
                }
            }
        }

        return instance;
    }

    public void addListener(MessageSavedListener listener) {
        // Duplicate registrations are ignored, so one listener gets one callback per message.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MessageSavedListener listener) {
        listeners.remove(listener);
    }

    // 在主线程通知所有监听者
    private void dispatchMessage(final Message2 message) {
        // Posting to the main looper means listeners run on the UI thread whatever thread sent the
        // message.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (MessageSavedListener listener : listeners) {
                        listener.onMessageSaved(message);
                    }
                }
            }
        });
    }

    /**
     * Unlike dispatchMessage, this reports a result tied to a user id through onMessageResult,
     * again on the main thread.
     */
    public void dispatchMessageFrom(final String userId, final Message2 message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (MessageSavedListener listener : listeners) {
                        listener.onMessageResult(userId, message);
                    }
                }
            }
        });
    }

    public boolean isInBlackList(String userId) {
        // Only userId is set on the shared probe, and contains then asks the list for an entry
        // equal to it.
        probe.userId = userId;
        return blackList.contains(probe);
    }

    /**
     * 通过调用AgoraAPIOnlySignal.login2()方法进行登录.
     *
     * @param uid   用户id
     * @param token login2()方法校验的token
     **/
    public void login(String uid, String token) {
        int expirationTimeInSeconds = 0;
        String vendorKey = null;
        // Logs in with the configured appId, an expiration of 0 and no vendor key; the loggedIn
        // flag is left unchanged here.
        signal.login2(appId, uid, token, expirationTimeInSeconds, vendorKey, 20, 10);
    }

    // 自动登录
    public void autoLogin() {
        String uid = UserSession.getInstance().getUserId();
        String token = UserSession.getInstance().getAccount();
        // Logs in only when both the user id and the account exist and no login has been
        // recorded; the loggedIn flag is set from outside through setLoggedIn.
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
            if (!isLoggedIn()) {
                login(uid, token);
            }
        }
    }

    public void logout() {
        signal.logout();
        AGDatabase.getInstance().clearInstance();
        if (sessions != null) {
            sessions.clear();
        }
        if (blackList != null) {
            blackList.clear();
        }
    }

    /**
     * 通过调用AgoraAPIOnlySignal.setAttr()方法设置用户属性
     **/
    public void setAttribute(String name, String value) {
        signal.setAttr(name, value);
    }

    public void fetchUserAttributes(String member) {
        signal.getUserAttrAll(member);
    }

    public Message2 sendMessage(String receiver, String msgBody) {
        // 生成messageID
        String messageId = DbNames.appendTimestamp(receiver);
        // 生成信封 Envelope
        Envelope remoteWrapper = ImMessageHelper.buildMessageWrapper(messageId, receiver, msgBody);
        // The envelope's data payload is cast to RemoteMessage to build the local outgoing record.
        Message2 out = ImMessageHelper.buildSentMessage(receiver, (RemoteMessage) remoteWrapper.data);
        // 保存消息
        AGDatabase.getInstance().getMessageDao().insert(out);
        // 已有会话时更新会话，否则新建会话
        if (sessions.containsKey(receiver)) {
            // 能拿到这个会话，就把会话内的消息更新成messageId 刚拿到的消息，unreadcount置为0
            Conversation convo = sessions.get(receiver);
            convo.setLastMsgId(messageId);
            convo.setLastMessage(out);
            convo.setUnreadCount(0);
            // 更新会话
            AGDatabase.getInstance().getConversationDao().update(convo);
            // Refreshes the receiver's attributes each time an existing conversation gets a new
            // message.
            fetchUserAttributes(receiver);
        } else {
            // 如果没有，那就建立会话 未读数设置为0
            Conversation conversation = ImMessageHelper.createSession(receiver, messageId, 0);
            conversation.setLastMessage(out);
            sessions.put(receiver, conversation);
            // 持久化会话
            AGDatabase.getInstance().getConversationDao().insert(conversation);
            // For a new conversation, attributes are requested only while no nickname is known
            // yet.
            if (TextUtils.isEmpty(conversation.getChatUserNickname())) {
                fetchUserAttributes(receiver);
            }
        }
        // Sent only after the message and conversation are stored, with messageId passed again so
        // status callbacks can match the stored row.
        signal.messageInstantSend(receiver, 0, HSON.toJson(remoteWrapper), messageId);
        dispatchMessage(out);
        return out;
    }

    public Message2 resendMessage(String receiver, Message2 message) {
        // The old row is deleted and the content is sent as a new message with a new id, so the
        // returned object is not the one passed in.
        AGDatabase.getInstance().getMessageDao().delete(new Message2[]{message});
        return sendMessage(receiver, message.content);
    }

    public void putSession(Conversation session) {
        sessions.put(session.chatUserId, session);
    }

    public void loadSessionsFromDb() {
        // Runs on the single background thread, so later entries with the same chatUserId
        // overwrite earlier ones in the map.
        AsyncExecutor.runAsync(new AsyncExecutor.Action() {
            @Override
            public void run() {
                for (Conversation conversation : AGDatabase.getInstance().getConversationDao().getAll()) {
                    sessions.put(conversation.chatUserId, conversation);
                }
            }
        });
    }

    // 先从数据库读取黑名单，数据库为空时从网络获取
    public void fetchBlackList() {
        // Step one reads the stored black list on the subscribing thread and emits it once as a
        // whole list.
        Flowable.create(new FlowableOnSubscribe<List<ChatUser>>() {
            @Override
            public void subscribe(FlowableEmitter<List<ChatUser>> emitter) {
                List<ChatUser> list = AGDatabase.getInstance().getBlackDao().getAll();
                Logger.debugWithTag("AgoraIM", "the black db container size = " + list.size());
                emitter.onNext(list);
                emitter.onComplete();
            }
        }, BackpressureStrategy.LATEST).flatMap(new Function<List<ChatUser>, Publisher<List<ChatUser>>>() {
            @Override
            public Publisher<List<ChatUser>> apply(List<ChatUser> list) {
                Flowable<List<ChatUser>> observable;
                // An empty table means nothing has been cached yet, so the list is requested from
                // the API instead.
                if (list.isEmpty()) {
                    Logger.debugWithTag("AgoraIM", "the black container is empty ready to fetch from network");
                    observable = ApiClient.getService().blacks(null, 10000).toFlowable(BackpressureStrategy.LATEST).map(new Function<ApiResult<PageResult<UserSummaryResponse.UserSummary>>, List<ChatUser>>() {
                        @Override
                        public List<ChatUser> apply(ApiResult<PageResult<UserSummaryResponse.UserSummary>> response) {
                            List<ChatUser> result = new ArrayList<>();
                            // A failed response or missing items yields an empty list and saves
                            // nothing.
                            if (response.isSuccess() && response.data != null && response.data.items != null) {
                                Logger.debugWithTag("AgoraIM", "the black network container size =" + response.data.items.size());
                                for (UserSummaryResponse.UserSummary summary : response.data.items) {
                                    ChatUser chatUser = new ChatUser();
                                    chatUser.userId = summary.id;
                                    chatUser.nickname = summary.nickname;
                                    chatUser.avatar = summary.avatar;
                                    result.add(chatUser);

                                    // save to black db container
                                    addBlackUser(chatUser);
                                }
                            }
                            return result;
                        }
                    });
                } else {
                    // Stored users are copied into the in-memory list that isInBlackList checks.
                    blackList.addAll(list);
                    observable = Flowable.just(list);
                }
                return observable;
            }
        }).subscribeOn(Schedulers.from(AsyncExecutor.getExecutor())).subscribe();
    }

    public void syncData() {
        loadSessionsFromDb();
        // Both tasks are queued on the same single-thread executor in this order.
        fetchBlackList();

    }

    public Message2 sendNewMessage(String uid, String messageBody) {
        return sendMessage(uid, messageBody);
    }

    public void release() {
        // Same cleanup as logout, except the signal client is destroyed instead of logged out.
        signal.destory();
        AGDatabase.getInstance().clearInstance();
        if (sessions != null) {
            sessions.clear();
        }
        if (blackList != null) {
            blackList.clear();
        }
    }

    @Nullable
    public Conversation getSession(String receiver) {
        return sessions.get(receiver);
    }

    public void saveSession(Conversation session) {
        putSession(session);
        // Runs on the caller's thread: the cache is updated first, then the database row.
        AGDatabase.getInstance().getConversationDao().update(session);
    }

    /**
     * Runs as a background task, so the conversation may still be in the cache right after this
     * returns.
     */
    public void deleteSession(final Conversation session) {
        AsyncExecutor.runAsync(new AsyncExecutor.Action() {
            @Override
            public void run() {
                AGDatabase.getInstance().getConversationDao().delete(session);
                sessions.remove(session.getChatUserId());
            }
        });
    }

    public void markSessionRead(final String uid) {
        AsyncExecutor.runAsync(new AsyncExecutor.Action() {
            @Override
            public void run() {
                Conversation session = getSession(uid);
                if (session != null) {
                    session.setUnreadCount(0);
                    // Setting chatUserId to uid makes putSession in saveSession store the
                    // conversation under the same key it was read with.
                    session.setChatUserId(uid);
                    saveSession(session);
                }
            }
        });
    }

    public List<Message2> queryMessages(String uid, int sessionState, int offset, long maxTs) {
        // Runs on the calling thread; paging is by offset and an upper timestamp bound.
        List<Message2> result = AGDatabase.getInstance().getMessageDao().queryPage(uid, sessionState, offset, maxTs);
        return result;
    }

    public int countMessages(String uid) {
        return AGDatabase.getInstance().getMessageDao().countByConversation(uid);
    }

    public void updateProfile(String nickname, String avatar) {
        setAttribute("nickname", nickname);
        setAttribute("avatar", avatar);
    }

    public void addBlackUser(final ChatUser user) {
        AsyncExecutor.runAsync(new AsyncExecutor.Action() {
            @Override
            public void run() {
                // The database insert comes before the list update, both on the single background
                // thread, so they keep the order they were queued in.
                AGDatabase.getInstance().getBlackDao().insert(user);
                blackList.add(user);
            }
        });
    }

    public void removeBlackUser(final ChatUser user) {
        AsyncExecutor.runAsync(new AsyncExecutor.Action() {
            @Override
            public void run() {
                AGDatabase.getInstance().getBlackDao().delete(user);
                blackList.remove(user);
            }
        });
    }
}
