package com.cyrarex.kakalib.common.executor;

import android.os.AsyncTask;

/** Builds the executor: tasks run side by side on the AsyncTask thread pool. */
public class AsyncTaskExecManager {

    public AsyncTaskExecInterface build() {
        return new AsyncTaskExecInterface() {
            @Override
            public <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            }
        };
    }
}
