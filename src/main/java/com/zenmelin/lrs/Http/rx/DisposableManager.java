/*
 * Groups RxJava subscriptions by string key in a lazily created singleton, where each key maps to
 * a CompositeDisposable. The static addDisposable and removeDisposable calls go through the
 * instance. A group is created on the first add under its key and is dropped once its last
 * disposable is removed. One shared lock guards both singleton creation and the map.
 */
package com.zenmelin.lrs.Http.rx;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于管理rx订阅
 */
public class DisposableManager {

    /**
     * volatile, so that double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile DisposableManager instance;
    private Map<String, CompositeDisposable> disposables;
    private static final Object lock = new Object();

    public static DisposableManager getInstance() {
        // The first check skips locking once the instance exists; the second check inside the lock
        // stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DisposableManager();
                }
            }
        }
        return instance;
    }

    private DisposableManager() {
    }

    /**
     * Returns true whatever CompositeDisposable.add reports.
     */
    private boolean addToComposite(String key, Disposable disposable) {
        CompositeDisposable composite = getComposite(key);
        composite.add(disposable);
        return true;
    }

    private CompositeDisposable getComposite(String key) {
        synchronized (lock) {
            // The map is created on first use under the lock.
            if (disposables == null) {
                disposables = new HashMap<>();
            }
            CompositeDisposable composite;
            if (!disposables.containsKey(key)) {
                composite = new CompositeDisposable();
                disposables.put(key, composite);
            } else {
                composite = disposables.get(key);
            }
            return composite;
        }
    }

    /**
     * 从key对应的订阅集合中移除
     * @return true 集合中已没有订阅关系,集合已被清理并移除;
     * false 未找到该key或集合中仍有订阅关系
     */
    private boolean removeFromComposite(String key, Disposable disposable) {
        synchronized (lock) {
            if (disposables == null) return false;
            boolean result = false;
            if (disposables.containsKey(key)) {
                CompositeDisposable composite = disposables.get(key);
                // CompositeDisposable.remove also disposes the given disposable, not just
                // detaching it.
                composite.remove(disposable);
                // Once a group is empty it is dropped from the map, so a later add under the same
                // key starts a new CompositeDisposable.
                if (composite.size() == 0) {
                    composite.clear();
                    disposables.remove(key);
                    result = true;
                }
            }
            return result;
        }
    }

    public static boolean addDisposable(String key, Disposable disposable) {
        return getInstance().addToComposite(key, disposable);
    }

    public static boolean removeDisposable(String key, Disposable disposable) {
        return getInstance().removeFromComposite(key, disposable);
    }
}
