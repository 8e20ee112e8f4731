/*
 * Presenter subclass that also serves as the friend view: createModel hands the base class
 * whatever createFriendModel returns, a new FriendModelImpl by default, and reset does nothing.
 */
package com.zenmelin.lrs.Module.friend.presenter;

import com.zenmelin.lrs.Base.BasePresenter;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Module.friend.contract.FriendContract;
import com.zenmelin.lrs.Module.friend.model.FriendModelImpl;

public class FriendScreen extends BasePresenter implements FriendContract.FriendView{

    public FriendScreen(FriendContract.FriendPresenter listener) {
        super(listener);
    }

    @Override
    protected Marker createModel() {
        return createFriendModel();
    }

    @Override
    public void reset() {

    }

    /**
     * Override point for subclasses that need a different FriendModel; createModel passes this
     * result straight through.
     */
    protected FriendContract.FriendModel createFriendModel() {
        return new FriendModelImpl();
    }
}
