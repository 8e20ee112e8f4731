/*
 * Presenter for the blacklist list view that holds no logic of its own: reset does nothing, and
 * createModel returns a new EmptyHomeBannerModel via createContractModel.
 */
package com.zenmelin.lrs.Module.home.presenter;

import com.zenmelin.lrs.Base.BasePresenter;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Module.home.contract.BlacklistListContract;
import com.zenmelin.lrs.Module.home.model.EmptyHomeBannerModel;

/**
 * Unlike its sibling presenters, it implements no contract Presenter interface.
 */
public class BlacklistListPresenter extends BasePresenter {

    public BlacklistListPresenter(BlacklistListContract.View view) {
        super(view);
    }

    @Override
    public void reset() {

    }

    protected BlacklistListContract.Model createContractModel() {
        return new EmptyHomeBannerModel();
    }

    @Override
    protected Marker createModel() {
        return createContractModel();
    }
}
