package com.zenmelin.wolf.common.util.task;

/**
 * Work split in two steps: runInBackground off the main thread, then onResult with its value on
 * the main thread.
 */
public interface AsyncAction<T> {

    /**
     * Declared to throw Exception, so implementations need not wrap checked failures.
     */
    T runInBackground() throws Exception;

    void onResult(T result);
}
