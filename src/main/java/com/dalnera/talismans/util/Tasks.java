/*
 * Runs work off or on the main thread. runAsync wraps a runnable in an AsyncTask's doInBackground,
 * choosing the shared thread pool or plain execute by flag. runOnMain runs inline when already on
 * the main thread and otherwise posts to it.
 */
package com.dalnera.talismans.util;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class Tasks {
    public static void runAsync(final Runnable runnable, boolean useThreadPool) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                runnable.run();
                return null;
            }
        };
        if (useThreadPool) {
            executeTask(task);
        } else {
            // Plain execute, whose executor depends on the platform version.
            task.execute(new Void[0]);
        }
    }

    public static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Runs before runOnMain returns; from any other thread the runnable is queued and runs
            // later.
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private static <T> void executeTask(AsyncTask<T, ?, ?> task, T... params) {
        // executeOnExecutor exists only from Honeycomb on, so older versions fall back to execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }
}
