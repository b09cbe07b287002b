/*
 * Singleton around a fixed pool of four threads: submit queues a runnable and returns its Future,
 * so at most four tasks run at once.
 */
package com.dalnera.talismans.managers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskExecutor {

    private static final TaskExecutor INSTANCE;
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);

    static {
        INSTANCE = new TaskExecutor();
    }

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public Future<?> submit(Runnable runnable) {
        return executor.submit(runnable);
    }
}
