/*
 * A WorkManager Worker that, when run, only logs a debug line and reports success. Because it
 * reports success, WorkManager treats the work as finished and does not retry it.
 */
package com.caldara.tapwrench.notifications;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Background work that TWFirebaseMessagingService hands a long running message task to.
 */
public class TWNotificationsWorker extends Worker {

    private static final String TAG = TWNotificationsWorker.class.getSimpleName();

    public TWNotificationsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // No work beyond this log line happens here.
        Log.d(TAG, "Performing long running task in scheduled job");
        return Result.success();
    }
}
