/*
 * Runs a one-to-one chat for the ChatOne passed in the intent under "chatOne", and finishes at
 * once when that gives no id. Messages load in pages of ten older than the current server time,
 * and a pull-to-refresh pages in older ones before the time of the top message. Text typed in the
 * inline field or in ChatInputDialog is sent through AgoraImManager on the AsyncExecutor after
 * network and login checks. The activity registers as that manager's listener, so saved and
 * incoming messages are appended. The title button blacklists the peer through
 * AddBlacklistPresenter, and the ProfileData event posted on success closes this screen.
 */
package com.zenmelin.lrs.Module.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.util.ObjectsCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Base.BasePresenter;
import com.zenmelin.lrs.Manager.ActivityNavigator;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Manager.im.AgoraImManager;
import com.zenmelin.lrs.Manager.im.AsyncExecutor;
import com.zenmelin.lrs.Manager.im.db.entity.Message2;
import com.zenmelin.lrs.Manager.im.db.entity.MessageStatus;
import com.zenmelin.lrs.Manager.im.message.ImMessageHelper;
import com.zenmelin.lrs.Manager.im.message.MessageSavedListener;
import com.zenmelin.lrs.Module.basic.LrsCommonMVPActivity;
import com.zenmelin.lrs.Module.home.adapter.ChatAdapter;
import com.zenmelin.lrs.Module.home.contract.AddBlacklistContract;
import com.zenmelin.lrs.Module.home.model.ChatOne;
import com.zenmelin.lrs.Module.home.presenter.AddBlacklistPresenter;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.event.ProfileData;
import com.zenmelin.lrs.event.ValueHolder;
import com.zenmelin.lrs.util.DialogHelper;
import com.zenmelin.lrs.Widget.WolfImageView;
import com.zenmelin.lrs.Widget.dialog.ChatInputDialog;
import com.zenmelin.wolf.common.util.KeyboardUtil;
import com.zenmelin.wolf.common.util.Logger;
import com.zenmelin.wolf.common.util.NetworkUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatActivity extends LrsCommonMVPActivity implements
        MessageSavedListener, AddBlacklistContract.View, ChatInputDialog.ChatInputListener {

    RecyclerView recyclerView;
    WolfImageView sendButton;
    TextView sendText;
    SwipeRefreshLayout refreshLayout;

    /**
     * One dialog instance is built in initCommon and shown again on every tap of the text field,
     * so its state carries across showings.
     */
    private ChatInputDialog inputDialog;

    private ChatOne chatOne;
    /**
     * loading is set true when a refresh starts and false when a page arrives or the load fails.
     */
    protected boolean loading;
    /**
     * Becomes false once a page comes back with fewer than pageSize messages, and nothing here
     * sets it back to true.
     */
    protected boolean hasMore = true;
    /**
     * Count requested per page; comparing the returned count against it decides hasMore.
     */
    private int pageSize = 10;

    private ChatAdapter adapter;
    private String chatId;

    /**
     * Server time taken on the first load; the first page holds messages before this moment.
     */
    private long startTime = 0;

    /**
     * onSubmitClicked casts presenter to AddBlacklistPresenter, which matches the type that
     * createPresenter builds.
     */
    public BasePresenter inflateLayouts() {
        return createPresenter();
    }

    /**
     * The ChatOne travels as a Parcelable extra under the same "chatOne" key that initCommon reads
     * back.
     */
    public static void start(Context c, ChatOne one) {
        Intent intent = new Intent(c, ChatActivity.class);
        intent.putExtra("chatOne", one);
        c.startActivity(intent);
    }

    public AddBlacklistPresenter createPresenter() {
        return new AddBlacklistPresenter(this);
    }

    @Override
    protected void initCommon() {
        super.initCommon();
        // Without a chat id the screen toasts and finishes before any view lookup, so the code
        // after the return can rely on chatOne and chatId being set.
        if (getIntent() != null) {
            chatOne = getIntent().getParcelableExtra("chatOne");
            if (chatOne != null) {
                chatId = chatOne.id;
            }
        }
        if (chatId == null) {
            showToast(ResourceHelper.getString("chat_obj_dont_exist"));
            finish();
            return;
        }
        // initViews dereferences sendText and adapter, so it depends on initCommon having already
        // run these lookups and setupAdapter.
        recyclerView = findViewById(ResourceHelper.getViewId("recyclerView"));
        sendText = findViewById(ResourceHelper.getViewId("tv_send_message"));

        refreshLayout = findViewById(ResourceHelper.getViewId("swipeRefreshLayout"));
        sendButton = findViewById(ResourceHelper.getViewId("btn_send"));

        inputDialog = ChatInputDialog.newInstance();
        inputDialog.setListener(this);


        // The title button opens the blacklist confirmation in onSubmitClicked.
        setTitleAndSubmitIcon(ImMessageHelper.displayName(chatOne.nickname), ResourceHelper.getDrawableId("ui_btn_common_lahei"));

        // The adapter must exist before loading starts, because the load callback and the refresh
        // listener both read it.
        setupAdapter();
        loadInitialMessages();
        setupRefresh();


        // Registration here is paired with removeListener in onDestroy, so callbacks arrive for
        // the whole life of the screen.
        AgoraImManager.getInstance().addListener(this);
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("layout_chat_single");
    }

    @Override
    protected int getContentLayoutId() {
        return ResourceHelper.getLayoutId("layout_chat_bottom_content");
    }

    @Override
    protected void initViews() {
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatInputDialog.showFragment(ChatActivity.this, inputDialog, "input_dialog");
            }
        });

        // A tap on the avatar opens the peer's profile. A tap on the send-error icon resends that
        // row's message.
        adapter.setOnItemChildClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                Message2 msg = (Message2) adapter.getItem(position);
                if (view.getId() == ResourceHelper.getViewId("avatarView")) {
                    ActivityNavigator.navigateToChatProfile(activity, msg, chatOne,
                            view.findViewById(ResourceHelper.getViewId("avatarView")));

                } else if (view.getId() == ResourceHelper.getViewId("iv_send_error")) {
                    resendMessage(position, msg);
                }
            }
        });

        // A send needs both a network and a non-empty field. After sending, the field is cleared
        // and the dialog is told to clear on its next showing, so already-sent text does not come
        // back.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(activity);
                if (isNetworkAvailable) {
                    if (!TextUtils.isEmpty(sendText.getText())) {
                        KeyboardUtil.hideKeyboard(ChatActivity.this, v);

                        shortenTitle(sendText.getText().toString());
                        sendText.setText("");

                        if (inputDialog != null) {
                            inputDialog.markClearOnShow();
                        }
                    }
                } else {
                    showToast(getString(ResourceHelper.getStringId("no_network")));
                }
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Marks the session read, fixes startTime, then asks for the newest page from offset 0.
     */
    protected void loadInitialMessages() {
        AgoraImManager.getInstance().markSessionRead(chatOne.id);
        startTime = AppController.getInstance().getServerTime();
        // 消息按消息time限制条数获取
        loadMessages(0, startTime);
    }

    /**
     * The query runs on the AsyncExecutor and the result is handled on the main thread. The first
     * page replaces the empty list, and later pages are prepended as older history. For example,
     * with pageSize 10 a page of 7 sets hasMore to false, and later pulls only show the
     * no-more-records toast.
     */
    private void loadMessages(int currentSize, long startTime) {
        ImMessageHelper.loadMessages(chatOne.id, currentSize, pageSize, startTime)
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(AsyncExecutor.getExecutor())).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<List<Message2>>() {
                    @Override
                    public void accept(List<Message2> messages) {
                        if (adapter.getItemCount() <= 0) {
                            adapter.replaceMessages(messages);
                        } else {
                            adapter.prependMessages(messages);
                        }
                        loading = false;
                        refreshLayout.setRefreshing(false);
                        if (messages.size() < pageSize) {
                            hasMore = false;
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        // A failure only clears the flag and the spinner and leaves hasMore as it
                        // was, so the user can pull again.
                        Logger.debug(error);
                        loading = false;
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    protected void setupAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatAdapter(this, recyclerView, chatOne);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each pull uses the time of item 0, the oldest row shown, as the upper bound, with offset 0.
     * This gives the ten messages just before that row.
     */
    protected void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loading = true;
                if (hasMore) {
                    if (adapter.getItemCount() > 0) {
                        Message2 msg = (Message2) adapter.getItem(0);
                        long time = msg.getMsgTime();
                        ChatActivity.this.loadMessages(0, time);
                    }
                } else {
                    Toast.makeText(activity, ResourceHelper.getString("no_more_chat_record"), Toast.LENGTH_SHORT).show();
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Hides the keyboard of the field the dialog replaces, so only the dialog's own input stays
     * open.
     */
    @Override
    public void onDialogShown(EditText oldEditText) {
        if (oldEditText != null) {
            KeyboardUtil.hideKeyboard(this, oldEditText);
        }
    }

    /**
     * Copies the dialog's text back into the inline field, so a draft survives closing the dialog.
     */
    @Override
    public void onDialogDismissed(EditText oldEditText) {
        if (sendText != null) {
            sendText.setText(oldEditText.getText());
        }
    }

    /**
     * Returns true only when the network is up and the text was handed to shortenTitle; with no
     * network it toasts and returns false.
     */
    @Override
    public boolean onSend(View v, String text) {
        boolean networkAvailable = NetworkUtil.isNetworkAvailable(activity);
        boolean sendable = false;
        if (networkAvailable) {
            KeyboardUtil.hideKeyboard(this, v);
            shortenTitle(text);
            sendable = true;
        } else {
            showToast(getString(ResourceHelper.getStringId("no_network")));
        }
        return sendable;
    }

    /**
     * When the IM client is not logged in, it starts a login with the session's user id and
     * account and shows the no-network toast, and the text is not sent. Otherwise it sends the
     * text.
     */
    protected void shortenTitle(final String text) {
        boolean loggedIn = AgoraImManager.getInstance().isLoggedIn();
        if (!loggedIn) {
            AgoraImManager.getInstance().login(UserSession.getInstance().getUserId(), UserSession.getInstance().getAccount());
            showToast(getString(ResourceHelper.getStringId("no_network")));
        } else {
            sendTextMessage(text);
        }
    }

    /**
     * Null text is ignored. The blocking loading view stays up until the background send finishes.
     */
    protected void sendTextMessage(final String text) {
        if (text != null) {
            showLoading(ResourceHelper.getString("sending"));

            AsyncExecutor.runAsync(new AsyncExecutor.Action() {
                @Override
                public void run() {
                    AgoraImManager.getInstance().sendNewMessage(chatOne.id, text);
                }
            }, new AsyncExecutor.DoneCallback() {
                @Override
                public void onDone() {
                    dismissLoading();
                }
            });
        }
    }

    /**
     * The row at position is removed on the main thread before the background resend starts, and
     * the loading view closes when the resend is done.
     */
    public void resendMessage(final int position, final Message2 msg) {
        showLoading(ResourceHelper.getString("sending"));
        // The resend stores the message anew and adds it as a new row, so the old row goes.
        adapter.getData().remove(position);
        adapter.notifyItemRemoved(position);

        AsyncExecutor.runAsync(new AsyncExecutor.Action() {
            @Override
            public void run() {
                AgoraImManager.getInstance().resendMessage(chatOne.id, msg);
            }
        }, new AsyncExecutor.DoneCallback() {
            @Override
            public void onDone() {
                dismissLoading();
            }
        });
    }

    /**
     * The presenter call runs only after the user confirms, and its outcome comes back through
     * showAddResult.
     */
    @Override
    public void onSubmitClicked() {
        DialogHelper.showConfirmDialog(this, ResourceHelper.getString("tips"), ResourceHelper.getString("make_other_black_message"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showLoading(ResourceHelper.getString("blacking"));
                        ((AddBlacklistPresenter) presenter).addBlacklist(chatOne.id);
                    }
                });
    }

    /**
     * Closes the loading view and toasts the presenter's message. Only on success does it post
     * ProfileData, which onBlackEvent receives and uses to close this chat.
     */
    @Override
    public void showAddResult(boolean success, String msg) {
        dismissLoading();
        showToast(msg);
        if (success) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new ProfileData());
        }
    }

    @Override
    protected boolean needsEventBus() {
        return true;
    }

    /**
     * Any ProfileData posted on the default bus finishes this screen, not only the one this class
     * posts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlackEvent(ProfileData event) {
        finish();
    }

    /**
     * The listener is removed before super.onDestroy, so no message callback reaches the adapter
     * of a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        AgoraImManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Appends the message without checking its session.
     */
    @Override
    public void onMessageSaved(Message2 msg) {
        adapter.addMessage(msg);
    }

    /**
     * Only messages for the open session are added, and that session is marked read because it is
     * on screen. Both branches append the message the same way.
     */
    @Override
    public void onMessageResult(String sessionId, Message2 msg) {
        //消息分发
        final boolean isAlikeSession = ObjectsCompat.equals(sessionId, chatOne.id);
        if (isAlikeSession) {
            boolean scrollToBottom = recyclerView.canScrollVertically(-1);
            if (scrollToBottom) {
                adapter.addMessage(msg);
            } else {
                adapter.addMessage(msg);
            }
            AgoraImManager.getInstance().markSessionRead(sessionId);
        }
    }

    /**
     * Finds the first row whose msgId equals the event value, marks it FAILED and redraws only
     * that row. When no row matches, nothing changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageSendFailed(ValueHolder holder) {
        for (int i = 0; i < adapter.getData().size(); i++) {
            Message2 msg = (Message2) adapter.getItem(i);
            if (msg != null && ObjectsCompat.equals(msg.msgId, holder.getValue())) {
                msg.setStatus(MessageStatus.FAILED);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }
}
