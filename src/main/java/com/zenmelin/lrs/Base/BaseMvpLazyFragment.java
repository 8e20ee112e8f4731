/*
 * Presenter-backed fragment that calls loadData whenever its visibility hint turns true. Unlike
 * BaseLazyFragment, it keeps no viewCreated flag, so loadData must itself allow for a view that
 * does not exist yet.
 */
package com.zenmelin.lrs.Base;

import com.zenmelin.lrs.Base.callback.Resettable;

public abstract class BaseMvpLazyFragment<P extends Resettable> extends BaseMvpFragment<P> {
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onInvisible() {

    }

    protected void onVisible() {
        loadData();
    }

    public abstract void loadData();
}
