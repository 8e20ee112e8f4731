/*
 * Ties a presenter to the activity's lifecycle. It is created and reset during onCreate through
 * the initPresenter hook, and released after super.onDestroy has unregistered from EventBus.
 */
package com.zenmelin.lrs.Base;

import com.zenmelin.lrs.Base.callback.Resettable;

public abstract class BaseMvpActivity<P extends Resettable> extends BaseActivity {

    public P presenter;

    @Override
    protected void initPresenter() {
        presenter = createPresenter();
        if (presenter != null) {
            presenter.reset();
        }
    }

    public abstract P createPresenter();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
    }
}
