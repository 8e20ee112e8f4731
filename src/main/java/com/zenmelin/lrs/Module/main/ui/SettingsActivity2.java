/*
 * Presenter for the settings screen with no behaviour of its own: it binds a SettingsHost view,
 * builds a SettingsRepository as its model, and its reset does nothing.
 */
package com.zenmelin.lrs.Module.main.ui;

import com.zenmelin.lrs.Base.BasePresenter;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Module.main.contract.SettingsContract;
import com.zenmelin.lrs.Module.main.repository.SettingsRepository;

public class SettingsActivity2 extends BasePresenter implements SettingsContract.SettingsView {

    public SettingsActivity2(SettingsContract.SettingsHost view) {
        super(view);
    }

    @Override
    protected Marker createModel() {
        return createSettingsModel();
    }

    @Override
    public void reset() {

    }

    /**
     * Override point for the model; createModel returns whatever this builds.
     */
    protected SettingsContract.SettingsPresenter createSettingsModel() {
        return new SettingsRepository();
    }
}
