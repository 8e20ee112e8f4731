/*
 * Declares the settings screen's roles as empty types over the shared base interfaces:
 * SettingsActivity2 implements SettingsView and builds a SettingsRepository as its
 * SettingsPresenter model.
 */
package com.zenmelin.lrs.Module.main.contract;

import com.zenmelin.lrs.Base.callback.BaseListener;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Base.callback.Resettable;

public interface SettingsContract {

    interface SettingsHost extends BaseListener {

    }

    interface SettingsPresenter extends Marker {

    }

    interface SettingsView extends Resettable {

    }
}
