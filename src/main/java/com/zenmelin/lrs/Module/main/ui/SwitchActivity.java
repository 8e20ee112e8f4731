/*
 * Sends the push-notification switch to the server through SwitchRepository and reports the result
 * to a SwitchView on the main thread. The report is skipped once the view has detached.
 */
package com.zenmelin.lrs.Module.main.ui;

import com.zenmelin.lrs.Base.BasePresenter;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Http.ApiResult;
import com.zenmelin.lrs.Http.rx.BaseObserver;
import com.zenmelin.lrs.Module.main.contract.SwitchContract;
import com.zenmelin.lrs.Module.main.repository.SwitchRepository;

public class SwitchActivity extends BasePresenter implements SwitchContract.SwitchPresenter {

    @Override
    protected Marker createModel() {
        return createSwitchModel();
    }

    public SwitchActivity(SwitchContract.SwitchView view) {
        super(view);
    }

    @Override
    public void reset() {

    }

    protected SwitchContract.SwitchModel createSwitchModel() {
        return new SwitchRepository();
    }

    /**
     * Each call starts a new request at once, and its result is delivered on the Android main
     * thread.
     */
    public void setSwitchEnabled(boolean openPush) {
        ((SwitchContract.SwitchModel) getModel()).updateSwitch(openPush)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ApiResult<Object>>() {
                    @Override
                    public void onSuccess(ApiResult<Object> objectApiResult) {
                        if (!isViewDetached()) {
                            // Success reports a null message. A refused update reports "failed",
                            // the same text that a transport error gives.
                            if (objectApiResult.isSuccess()) {
                                ((SwitchContract.SwitchView) getView()).showSwitchResult(objectApiResult.isSuccess(), null);
                            } else {
                                ((SwitchContract.SwitchView) getView()).showSwitchResult(objectApiResult.isSuccess(), "failed");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        if (!isViewDetached()) {
                            ((SwitchContract.SwitchView) getView()).showSwitchResult(false, "failed");
                        }
                    }
                });
    }
}
