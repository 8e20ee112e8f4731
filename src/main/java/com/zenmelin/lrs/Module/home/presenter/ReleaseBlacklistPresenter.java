/*
 * Removes a user from the blacklist and reports the outcome to the ReleaseBlacklistContract view.
 * releaseBlacklist runs UserRelations.unblockUser on the RxJava io scheduler and handles the
 * Boolean on the Android main thread. True shows the release success message, while false, null or
 * a stream error show the failure message. Nothing reaches the view once it has detached.
 */
package com.zenmelin.lrs.Module.home.presenter;

import com.zenmelin.lrs.Base.BasePresenter;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Http.rx.BaseObserver;
import com.zenmelin.lrs.Module.basic.UserRelations;
import com.zenmelin.lrs.Module.home.contract.ReleaseBlacklistContract;
import com.zenmelin.lrs.Module.home.model.EmptyHomeDataModel;
import com.zenmelin.lrs.ResourceHelper;

public class ReleaseBlacklistPresenter extends BasePresenter implements ReleaseBlacklistContract.Presenter {

    public ReleaseBlacklistPresenter(ReleaseBlacklistContract.View view) {
        super(view);
    }

    @Override
    public void reset() {

    }

    /**
     * Supplies the EmptyHomeDataModel that createModel hands to the base class; releaseBlacklist
     * does not use it.
     */
    protected ReleaseBlacklistContract.Model createContractModel() {
        return new EmptyHomeDataModel();
    }

    @Override
    public void releaseBlacklist(String userId) {
        // The unblock goes straight through UserRelations with an explicit io scheduler, not
        // through the model.
        UserRelations.unblockUser(userId).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        if (!isViewDetached()) {
                            // null != aBoolean guards the unboxing, so a null emission becomes a
                            // failure rather than an exception.
                            if (null != aBoolean && aBoolean) {
                                ((ReleaseBlacklistContract.View) getView())
                                        .showReleaseResult(true, ResourceHelper.getString("release_blacklist_success"));
                            } else {
                                ((ReleaseBlacklistContract.View) getView())
                                        .showReleaseResult(false, ResourceHelper.getString("release_blacklist_failed"));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (!isViewDetached()) {
                            ((ReleaseBlacklistContract.View) getView())
                                    .showReleaseResult(false, ResourceHelper.getString("release_blacklist_failed"));
                        }
                    }
                });
    }

    @Override
    protected Marker createModel() {
        return createContractModel();
    }
}
