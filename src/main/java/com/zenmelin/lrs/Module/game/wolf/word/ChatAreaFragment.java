/*
 * Chat panel that registers itself for room callbacks with the hosting activity, when that
 * activity is a CallbackRegistrar. It hands each incoming event (tips, vote results, room
 * messages, player lists) to the MessagePresenter, which builds RoomMessage items and sends them
 * back through showMessage into the ChatRoomRecyclerView. Outgoing text goes through sendMessage,
 * using the chat mode from the optional ChatAreaProvider, or 1 when none is set. setChatHost has
 * to be called before onViewCreated for the room tip to appear, and onMessage relies on initView
 * having found the list.
 */
package com.zenmelin.lrs.Module.game.wolf.word;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenmelin.lrs.Base.BaseMvpFragment;
import com.zenmelin.lrs.Module.game.wolf.base.bean.RoomMessage;
import com.zenmelin.lrs.Module.game.wolf.base.bean.VoteResult;
import com.zenmelin.lrs.Module.game.wolf.word.contract.MessageContract;
import com.zenmelin.lrs.Module.game.wolf.word.im.ChatRoomRecyclerView;
import com.zenmelin.lrs.Module.game.wolf.word.presenter.MessagePresenterImpl;
import com.zenmelin.lrs.listener.CallbackRegistrar;
import com.zenmelin.lrs.listener.RoomCallback;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.protocol.Room;
import com.zenmelin.wolf.common.util.KeyboardUtil;

import java.util.List;

public class ChatAreaFragment extends BaseMvpFragment<MessageContract.MessagePresenter> implements MessageContract.MessageView, RoomCallback {

  public static final String TAG = ChatAreaFragment.class.getSimpleName();

  private ChatRoomRecyclerView chatRecyclerView;
  /**
   * This field is optional: while it is null, messages are sent with chat mode 1 and no title is
   * shown.
   */
  private ChatAreaProvider chatHost;

  /**
   * The fragment is built with an empty argument bundle, so no state is passed in through
   * arguments.
   */
  public static ChatAreaFragment newInstance() {
    Bundle args = new Bundle();
    ChatAreaFragment fragment = new ChatAreaFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (chatHost != null) {
      // The room tip is added to the chat as a user message through the presenter.
      showTitle(chatHost.getRoomTip());
    }
  }

  @Override protected MessageContract.MessagePresenter createPresenter() {
    return newMessagePresenter();
  }

  /**
   * Because this factory is protected, a subclass can return a different presenter;
   * createPresenter only delegates to it.
   */
  protected MessageContract.MessagePresenter newMessagePresenter() {
    return new MessagePresenterImpl(this);
  }

  /**
   * The room number goes to the presenter. The keyboard-hiding touch listener is then installed on
   * the list's parent, so chatRecyclerView must already be set by initView.
   */
  @Override public void onMessage(String roomNo) {
    ((MessageContract.MessagePresenter) presenter).setRoomNo(roomNo);
    setTouchToHideKeyboard();
  }

  private void setTouchToHideKeyboard() {
    ViewGroup parent = (ViewGroup) chatRecyclerView.getParent();
    parent.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        KeyboardUtil.hideKeyboard(activity);
        // Returning false leaves the touch unconsumed, so the parent and its children still get
        // the event after the keyboard is hidden.
        return false;
      }
    });
  }

  @Override protected void initView(View view) {
    super.initView(view);
    chatRecyclerView = (ChatRoomRecyclerView) view.findViewById(ResourceHelper.getViewId("recyclerView"));
    chatRecyclerView.setup();

    // Room events reach this fragment only when the hosting activity implements CallbackRegistrar;
    // otherwise none of the callbacks below are registered.
    if (getActivity() instanceof CallbackRegistrar) {
      CallbackRegistrar registrar = (CallbackRegistrar) getActivity();
      registrar.setCallback(this);
    }
  }

  @Override protected void initViews() {

  }

  @Override protected void initData() {

  }

  @Override protected int getLayoutId() {
    return ResourceHelper.getLayoutId("fragment_word_game_chat_area");
  }

  @Override protected boolean needsEventBus() {
    return true;
  }

  @Override public boolean canVote(String message) {
    // This returns whether the presenter accepted the message. It takes the same path as
    // sendWolfMessage, including the fallback to mode 1.
    return ((MessageContract.MessagePresenter) presenter).sendMessage(message, chatHost == null ? 1 : chatHost.getChatMode());
  }

  /**
   * Chat typed during the wolf kill; the server passes it on to the wolves only.
   */
  @Override public boolean sendWolfMessage(String message) {
    return ((MessageContract.MessagePresenter) presenter).sendMessage(message, chatHost == null ? 1 : chatHost.getChatMode());
  }

  @Override public void onPlayersUpdated(List<String> players) {
    ((MessageContract.MessagePresenter) presenter).addPresetMessages(players);
  }

  @Override public void showMessage(RoomMessage message) {
    chatRecyclerView.addMessage(message);
  }

  @Override public void onTip(String tip) {
    ((MessageContract.MessagePresenter) presenter).addSystemMessage(tip);
  }

  @Override public void onVoteResults(List<VoteResult> results) {
    ((MessageContract.MessagePresenter) presenter).addVoteResults(results);
  }

  @Override public void onRoomMessage(Room.SRoomMessage message, int event) {
    ((MessageContract.MessagePresenter) presenter).addRoomMessage(message, event);
  }

  public void showTitle(String title) {
    ((MessageContract.MessagePresenter) presenter).addUserMessage(title);
  }

  public void setChatHost(ChatAreaProvider chatHost) {
    this.chatHost = chatHost;
  }

  public interface ChatAreaProvider {
    int getChatMode();
    String getRoomTip();
  }
}
