/*
 * Base RxJava observer that passes each item to onSuccess and each error to onFailure, optionally
 * tracking its subscription by key in DisposableManager.
 */
package com.zenmelin.lrs.Http.rx;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 异常统一转换后通过onFailure回调
 */

public abstract class BaseObserver<T> implements Observer<T> {

    private String cacheKey;
    private Disposable disposable;

    @Override
    public void onSubscribe(Disposable disposable) {
        this.disposable = disposable;
        // Registering under the key lets the subscription be grouped with others that share the
        // same key.
        if (cacheKey != null) {
            DisposableManager.addDisposable(cacheKey, disposable);
        }
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable throwable) {
        // Recognized network and parse failures become an HttpException with a display message;
        // any other throwable passes through unchanged.
        Throwable simpleException = NetworkErrors.toHttpException(throwable);
        onFailure(simpleException);
    }

    @Override
    public void onComplete() {
        // Only normal completion unregisters the subscription here; the error path leaves
        // DisposableManager unchanged.
        if (cacheKey != null) {
            if (disposable != null) {
                DisposableManager.removeDisposable(cacheKey, disposable);
            }
        }
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable e);
}
