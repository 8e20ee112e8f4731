/*
 * Runs work on one shared background thread and, for two of its entry points, delivers a result or
 * a completion signal on the Android main thread. Each runAsync wraps the task in a Flowable that
 * subscribes on that executor. Because the executor has a single thread, queued tasks run one at a
 * time in the order they were submitted. The same executor is exposed through getExecutor so other
 * code can schedule onto that thread.
 */
package com.zenmelin.lrs.Manager.im;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.zenmelin.wolf.common.util.result.EmptyResult;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncExecutor {
    private final Executor ioExecutor;
    private final Executor mainExecutor;

    private static AsyncExecutor instance;

    private static AsyncExecutor getInstance() {
        if (instance == null) {
            synchronized (AsyncExecutor.class) {
                if (instance == null) {
                    instance = new AsyncExecutor();
                }
            }
        }
        return instance;
    }

    private AsyncExecutor() {
        // A single-thread executor makes every queued task run one after another, which is what
        // serializes the database and cache updates that callers queue.
        this(Executors.newSingleThreadExecutor(), new MainThreadExecutor());
    }

    private AsyncExecutor(Executor ioExecutor, Executor mainExecutor) {
        this.ioExecutor = ioExecutor;
        this.mainExecutor = mainExecutor;
    }

    private Executor getIoExecutor() {
        return ioExecutor;
    }

    /**
     * Returns the shared background executor, creating it on first use.
     */
    public static Executor getExecutor() {
        return getInstance().getIoExecutor();
    }

    public interface ResultCallback<T> {
        void onResult(T t);
    }

    public interface DoneCallback {
        void onDone();
    }

    public interface Action {
        void run();
    }

    public interface Supplier<T> {
        T get();
    }

    /**
     * The supplier runs on the background thread and the callback on the main thread; the supplier
     * must not return null, because RxJava 2 rejects null items.
     */
    public static <T> void runAsync(final Supplier<T> supplier, final ResultCallback<T> callback) {
        Flowable<T> action = Flowable.create(new FlowableOnSubscribe<T>() {
            @Override
            public void subscribe(FlowableEmitter<T> emitter) {
                emitter.onNext(supplier.get());
                emitter.onComplete();
            }
        }, BackpressureStrategy.LATEST);
        action.subscribeOn(Schedulers.from(getExecutor())).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<T>() {
            @Override
            public void accept(T t) {
                callback.onResult(t);
            }
        });
    }

    /**
     * Fire-and-forget: nothing is told when the action finishes, and no error handler is attached.
     */
    public static void runAsync(final Action action) {
        Flowable<EmptyResult> observable = Flowable.create(new FlowableOnSubscribe<EmptyResult>() {
            @Override
            public void subscribe(FlowableEmitter<EmptyResult> e) {
                action.run();
                e.onNext(EmptyResult.INSTANCE);
                e.onComplete();
            }
        }, BackpressureStrategy.LATEST);
        observable.subscribeOn(Schedulers.from(getExecutor())).subscribe();
    }

    /**
     * Same as the plain variant, but onDone is posted to the main thread once the action returns
     * normally.
     */
    public static void runAsync(final Action action, final DoneCallback callback) {
        Flowable<EmptyResult> observable = Flowable.create(new FlowableOnSubscribe<EmptyResult>() {
            @Override
            public void subscribe(FlowableEmitter<EmptyResult> e) {
                action.run();
                e.onNext(EmptyResult.INSTANCE);
                e.onComplete();
            }
        }, BackpressureStrategy.LATEST);
        observable.subscribeOn(Schedulers.from(getExecutor())).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EmptyResult>() {
                    @Override
                    public void accept(EmptyResult result) {
                        callback.onDone();
                    }
                });
    }

    private static class MainThreadExecutor implements Executor {
        private Handler handler;

        private MainThreadExecutor() {
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void execute(@NonNull Runnable command) {
            // Posts to the main looper, so commands run later on the UI thread, in posting order.
            handler.post(command);
        }
    }
}
