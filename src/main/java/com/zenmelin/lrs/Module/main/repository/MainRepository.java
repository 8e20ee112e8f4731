/*
 * Supplies the main screen's model; it adds no members to the MainPresenter marker.
 */
package com.zenmelin.lrs.Module.main.repository;

import com.zenmelin.lrs.Module.main.contract.MainContract;

public class MainRepository implements MainContract.MainPresenter {
}
