package com.torlera.qrscan.status.utils;

import android.os.AsyncTask;

/**
 * Runs an AsyncTask with its arguments.
 */
public interface AsyncTaskExecInterface {
    <T> void execute(AsyncTask<T, ?, ?> task, T... args);
}
