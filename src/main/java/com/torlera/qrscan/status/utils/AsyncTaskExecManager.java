package com.torlera.qrscan.status.utils;

import android.os.AsyncTask;

/**
 * Builds the AsyncTaskExecInterface that runs tasks on AsyncTask's thread pool.
 */
public class AsyncTaskExecManager {
    public AsyncTaskExecInterface build() {
        return new AsyncTaskExecInterface() {
            @Override
            public <T> void execute(AsyncTask<T, ?, ?> task, T... args) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
            }
        };
    }
}
