package com.cyrarex.kakalib.common.executor;

import android.os.AsyncTask;

/** Runs AsyncTasks. */
public interface AsyncTaskExecInterface {
    <P> void execute(AsyncTask<P, ?, ?> task, P... params);
}
