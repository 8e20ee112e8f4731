/*
 * Ties a presenter to the fragment's attachment. It is created in onAttach, reset in initListeners
 * each time the view is created, and released in onDetach.
 */
package com.zenmelin.lrs.Base;

import android.content.Context;

import com.zenmelin.lrs.Base.callback.ExtendedListener;
import com.zenmelin.lrs.Base.callback.Resettable;

public abstract class BaseMvpFragment<P extends Resettable> extends BaseFragment implements ExtendedListener<P> {

    protected P presenter;

    @Override
    public void onDetach() {
        super.onDetach();
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    protected void initListeners() {
        // Subclasses that override initListeners must call super, or the presenter is not reset
        // when the view is recreated.
        if (presenter != null) {
            presenter.reset();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.presenter = createPresenter();
    }

    protected abstract P createPresenter();
}
