/*
 * Blocks a user on request and reports the outcome to the AddBlacklistContract view. addBlacklist
 * runs UserRelations.blockUser on the RxJava io scheduler and switches to the Android main thread.
 * If the view is still attached, it shows success only when the emitted Boolean is true; false,
 * null or a stream error all show the failure message. Its model is an EmptyHomeCardModel supplied
 * through createModel.
 */
package com.zenmelin.lrs.Module.home.presenter;

import com.zenmelin.lrs.Base.BasePresenter;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Http.rx.BaseObserver;
import com.zenmelin.lrs.Module.basic.UserRelations;
import com.zenmelin.lrs.Module.home.contract.AddBlacklistContract;
import com.zenmelin.lrs.Module.home.model.EmptyHomeCardModel;
import com.zenmelin.lrs.ResourceHelper;

public class AddBlacklistPresenter extends BasePresenter implements AddBlacklistContract.Presenter {

    public AddBlacklistPresenter(AddBlacklistContract.View view) {
        super(view);
    }

    @Override
    public void reset() {

    }

    protected AddBlacklistContract.Model createContractModel() {
        return new EmptyHomeCardModel();
    }

    public void addBlacklist(String userId) {
        // subscribeOn moves the blocking call off the main thread, and observeOn brings the
        // callbacks back so the view can be touched.
        UserRelations.blockUser(userId).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        // Results that arrive after the view detaches are dropped.
                        if (!isViewDetached()) {
                            // A null Boolean counts as failure, so the unboxing cannot throw.
                            if (null != aBoolean && aBoolean) {
                                ((AddBlacklistContract.View) getView())
                                        .showAddResult(true, ResourceHelper.getString("add_blacklist_success"));
                            } else {
                                ((AddBlacklistContract.View) getView())
                                        .showAddResult(false, ResourceHelper.getString("add_blacklist_failed"));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (!isViewDetached()) {
                            ((AddBlacklistContract.View) getView())
                                    .showAddResult(false, ResourceHelper.getString("add_blacklist_failed"));
                        }
                    }
                });
    }

    @Override
    protected Marker createModel() {
        return createContractModel();
    }
}
