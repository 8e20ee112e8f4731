/*
 * Lists one-to-one conversations and keeps the list current. It reloads every conversation through
 * ImMessageHelper on the AsyncExecutor on each resume and on each saved or received message that
 * AgoraImManager reports, and it listens only between onResume and onPause. Tapping a row turns
 * its Conversation into a ChatOne and opens ChatActivity, and swiping a row deletes that session.
 * A Conversation posted on the event bus updates the avatar and nickname of the matching row in
 * place.
 */
package com.zenmelin.lrs.Module.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.zenmelin.lrs.Base.BasePresenter;
import com.zenmelin.lrs.Manager.im.AgoraImManager;
import com.zenmelin.lrs.Manager.im.AsyncExecutor;
import com.zenmelin.lrs.Manager.im.db.entity.Conversation;
import com.zenmelin.lrs.Manager.im.db.entity.Message2;
import com.zenmelin.lrs.Manager.im.message.ImMessageHelper;
import com.zenmelin.lrs.Manager.im.message.MessageSavedListener;
import com.zenmelin.lrs.Module.basic.LrsCommonMVPActivity;
import com.zenmelin.lrs.Module.home.adapter.ConversationAdapter;
import com.zenmelin.lrs.Module.home.contract.BlacklistListContract;
import com.zenmelin.lrs.Module.home.model.ChatOne;
import com.zenmelin.lrs.Module.home.presenter.BlacklistListPresenter;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.LrsRecyclerView;
import com.zenmelin.wolf.common.util.Logger;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 单聊会话列表
 */

public class ConversationActivity extends LrsCommonMVPActivity implements MessageSavedListener,
        BlacklistListContract.View {

    LrsRecyclerView recyclerView;
    private ConversationAdapter adapter;
    /**
     * Holds the current load. It is created in initListeners and cleared before each reload.
     */
    private CompositeDisposable disposables;

    public BasePresenter inflateLayouts() {
        return createPresenter();
    }

    public BlacklistListPresenter createPresenter() {
        return new BlacklistListPresenter(this);
    }

    @Override
    protected void initCommon() {
        super.initCommon();
        recyclerView = findViewById(ResourceHelper.getViewId("recyclerView"));

        adapter = new ConversationAdapter();

        // Swiping needs three parts: the library callback wrapping the adapter, an ItemTouchHelper
        // attached to the list, and enableSwipeItem below.
        com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback callback = new com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyText(ResourceHelper.getString("no_message"));

        adapter.enableSwipeItem();

        setTitleAndSubmitIcon(ResourceHelper.getString("title_message"), -1);
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("layout_recycler_view_only");
    }

    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    protected void initViews() {
        adapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                Conversation conv = (Conversation) adapter.getItem(position);
                ChatOne one = ImMessageHelper.toChatOne(conv);
                ChatActivity.start(activity, one);
            }
        });
        adapter.setOnItemSwipeListener(new com.chad.library.adapter.base.listener.OnItemSwipeListener() {
            @Override
            public void onItemSwipeMoving(Canvas c, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {

            }

            // The swiped conversation is read from the adapter data at pos, then its stored
            // session is deleted through AgoraImManager.
            @Override
            public void onItemSwiped(RecyclerView.ViewHolder holder, int pos) {
                Conversation conv = adapter.getData().get(pos);
                AgoraImManager.getInstance().deleteSession(conv);
            }

            @Override
            public void clearView(RecyclerView.ViewHolder holder, int pos) {

            }

            @Override
            public void onItemSwipeStart(RecyclerView.ViewHolder holder, int pos) {

            }
        });

        findViewById(ResourceHelper.getViewId("btn_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * Reloading on every resume picks up changes made while the screen was hidden, such as
     * messages sent from ChatActivity. The listener is added after the load starts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadConversations();
        AgoraImManager.getInstance().addListener(this);
    }

    /**
     * Unregistering here means messages arriving while paused trigger no reloads; the next
     * onResume reload catches up instead.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AgoraImManager.getInstance().removeListener(this);
    }

    /**
     * loadConversations calls disposables.clear(), so this has to run before the first onResume.
     */
    @Override
    protected void initListeners() {
        disposables = new CompositeDisposable();
    }

    /**
     * clear() disposes any load still pending, so when several message callbacks arrive in a burst
     * only the last load delivers. setNewData replaces the whole list, and an error is only
     * logged, which leaves the old list showing.
     */
    private void loadConversations() {
        disposables.clear();

        disposables.add(ImMessageHelper.loadConversations()
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(AsyncExecutor.getExecutor())).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<List<Conversation>>() {
                    @Override
                    public void accept(List<Conversation> conversations) {
                        adapter.setNewData(conversations);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        Logger.debug(error);
                    }
                }));
    }

    public static void start(Context c) {
        Intent intent = new Intent(c, ConversationActivity.class);
        c.startActivity(intent);
    }


    public void close() {
        finish();
    }

    @Override
    protected boolean needsEventBus() {
        return true;
    }

    /**
     * Both listener callbacks reload the whole list instead of patching one row.
     */
    @Override
    public void onMessageSaved(Message2 msg) {
        loadConversations();
    }

    @Override
    public void onMessageResult(String sessionId, Message2 msg) {
        loadConversations();
    }

    /**
     * Finds the row through Conversation equality and copies only the avatar and nickname onto the
     * existing object before redrawing that row. When pos is -1 nothing happens, and any exception
     * is printed and swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserAttrChange(Conversation conv) {
        try {
            int pos = adapter.getData().indexOf(conv);
            if (pos != -1) {
                Conversation ret = adapter.getData().get(pos);
                ret.setChatUserAvatar(conv.getChatUserAvatar());
                ret.setChatUserNickname(conv.getChatUserNickname());

                adapter.notifyItemChanged(pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
