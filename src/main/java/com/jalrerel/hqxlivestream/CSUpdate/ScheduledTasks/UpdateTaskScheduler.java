package com.jalrerel.hqxlivestream.CSUpdate.ScheduledTasks;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

/**
 * Schedules the background update check (UpdateCheckWorker) once a day. A check already scheduled
 * under the same name is kept.
 */
public final class UpdateTaskScheduler {
    private static final String WORK_NAME = "UpdateCheckWorker";

    private UpdateTaskScheduler() {
    }

    public static void schedule(Context context) {
        PeriodicWorkRequest request =
                new PeriodicWorkRequest.Builder(UpdateCheckWorker.class, 1, TimeUnit.DAYS).build();
        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request);
    }
}
