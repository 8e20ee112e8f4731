package com.zenmelin.wolf.common.util.task;

/**
 * A Task meant for TaskExecutor's background thread; subclasses implement run.
 */
public abstract class BackgroundTask implements Task {
}
