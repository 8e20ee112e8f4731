/*
 * Holds a view and a model for one screen, plus the Rx subscriptions it starts. The model comes
 * from createModel, called in the constructor. Subscriptions gather in a CompositeDisposable
 * created on first use. release clears them and drops the view, and isViewAttached and
 * isViewDetached tell callbacks whether the view is still there.
 */
package com.zenmelin.lrs.Base;

import com.zenmelin.lrs.Base.callback.BaseListener;
import com.zenmelin.lrs.Base.callback.Marker;
import com.zenmelin.lrs.Base.callback.Resettable;
import com.zenmelin.wolf.common.util.CollectionUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BasePresenter<V extends BaseListener, M extends Marker> implements Resettable {

	protected M getModel() {
		return presenter;
	}

	protected V getView() {
		return view;
	}

	private M presenter;
	private V view;

	public BasePresenter(V view) {
		// createModel runs inside this superclass constructor, before subclass field initializers
		// run, so it cannot rely on the subclass's own fields.
		this.presenter = createModel();
		CollectionUtils.checkNotNull(view);
		this.view = view;
	}

	protected abstract M createModel();

	public void attachView(V view) {
		this.view = view;
	}

	@Override
	public void release() {
		if(this.disposable != null){
			// clear disposes the held subscriptions but leaves the container usable, so
			// addSubscription still works after release.
			this.disposable.clear();
		}
		this.view = null;
	}

	public boolean isViewAttached() {
		return CollectionUtils.isNotNull(view);
	}

	/**
	 * True once release has dropped the view; a result arriving then must not reach it.
	 */
	public boolean isViewDetached() {
		return !isViewAttached();
	}

	private CompositeDisposable disposable;

	public void addSubscription(Disposable subscription){
		if(this.disposable == null ){
			this.disposable = new CompositeDisposable();
		}
		this.disposable.add(subscription);
	}

}
