package com.zenmelin.wolf.common.util.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the calling thread on one shared background thread, one at a time in submission
 * order. execute returns at once.
 */
public class TaskExecutor {

    /**
     * A single thread: one long task delays every later one. The thread is never shut down.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(final Task task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // An uncaught exception ends this worker; the executor starts a new thread for
                // later tasks.
                task.run();
            }
        });
    }
}
