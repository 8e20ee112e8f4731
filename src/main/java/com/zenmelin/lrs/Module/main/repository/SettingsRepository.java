/*
 * Supplies the settings screen's model; it adds no members to the SettingsPresenter marker.
 */
package com.zenmelin.lrs.Module.main.repository;

import com.zenmelin.lrs.Module.main.contract.SettingsContract;

public class SettingsRepository implements SettingsContract.SettingsPresenter {
}
