/*
 * Turns game events and chat packets into RoomMessage objects and passes each one to the attached
 * MessageView for display. sendMessage is the one outgoing path. It checks that the view is
 * attached, that the text is not blank and that the network is available, and only then sends the
 * text with the stored room number. setRoomNo must therefore be called before the first send. The
 * model is created through newModel and holds no behaviour.
 */
package com.zenmelin.lrs.Module.game.wolf.word.presenter;

import android.text.TextUtils;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Base.BasePresenter;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Manager.RoomConfig;
import com.zenmelin.lrs.Module.game.wolf.base.bean.RoomMessage;
import com.zenmelin.lrs.Module.game.wolf.base.bean.VoteResult;
import com.zenmelin.lrs.Module.game.wolf.word.contract.MessageContract;
import com.zenmelin.lrs.Module.game.wolf.word.model.MessageModelImpl;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.communication.netty.NettyFacade;
import com.zenmelin.wolf.common.protocol.Room;
import com.zenmelin.wolf.common.util.NetworkUtil;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MessagePresenterImpl extends BasePresenter implements MessageContract.MessagePresenter {

    /**
     * Delegates to newModel, so a subclass swaps the model by overriding newModel alone.
     */
    @Override
    protected Marker createModel() {
        return newModel();
    }

    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private String roomNo;

    public MessagePresenterImpl(MessageContract.MessageView messageView) {
        super(messageView);
    }

    protected MessageContract.MessageModel newModel() {
        return new MessageModelImpl();
    }

    @Override
    public void reset() {

    }

    @Override
    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    @Override
    public void addUserMessage(String message) {
        RoomMessage msg = RoomMessage.createGodNotice(message);
        ((MessageContract.MessageView) getView()).showMessage(msg);
    }

    @Override
    public void addPresetMessages(List<String> characters) {
        // Each string becomes its own message, shown in list order. An empty list shows nothing.
        for (String character : characters) {
            RoomMessage msg = RoomMessage.createGodMessage(character, 0, true);
            ((MessageContract.MessageView) getView()).showMessage(msg);
        }
    }

    @Override
    public void addSystemMessage(String character) {
        // Uses the same factory as addPresetMessages but with a different second argument. It
        // produces a single message.
        RoomMessage msg = RoomMessage.createGodMessage(character, 3, true);
        ((MessageContract.MessageView) getView()).showMessage(msg);
    }

    @Override
    public void addVoteResults(List<VoteResult> voteResults) {
        // The whole list becomes one message, not one message per result.
        RoomMessage msg = RoomMessage.createVoteResultMessage(voteResults);
        ((MessageContract.MessageView) getView()).showMessage(msg);
    }

    @Override
    public void addRoomMessage(Room.SRoomMessage msg, int number) {
        // number is handed to the factory together with the packet, and the view receives the
        // converted message.
        RoomMessage roomMessage = RoomMessage.fromRoomMessage(msg, number);
        ((MessageContract.MessageView) getView()).showMessage(roomMessage);
    }

    @Override
    public boolean sendMessage(String msg, int action) {
        boolean success = false;
        if (!isViewAttached()) {
            // Once the view is gone nothing is sent and false is returned.
            success = false;
        } else if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(msg.trim())) {
            ((MessageContract.MessageView) getView()).showToast(ResourceHelper.getString("please_input_send_content"));
        } else if (!NetworkUtil.isNetworkAvailable(AppController.getAppContext())) {
            ((MessageContract.MessageView) getView()).showToast(RoomConfig.getNoNetworkText());
        } else {
            // roomNo must have been set through setRoomNo before sending; the reply is ignored.
            NettyFacade.send(Room.CRoomMessage.newBuilder()
                    .setText(msg).setRoomNo(roomNo)
                    .build())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe();

            // true means the request was handed to NettyFacade, not that the server accepted it.
            success = true;
        }
        return success;
    }

    @Override
    public void release() {
        // Disposes the composite before the base class releases its own resources.
        if (disposables != null) {
            disposables.dispose();
        }
        super.release();
    }
}
