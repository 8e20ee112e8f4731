package com.zenmelin.wolf.common.util.task;

/**
 * Unit of work run by TaskExecutor.
 */
public interface Task {
    /**
     * Takes and returns nothing; results leave only through side effects or callbacks.
     */
    void run();
}
