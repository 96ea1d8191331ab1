/*
 * Runs start-up work from a content provider's onCreate, which Android calls while the app process
 * starts, before Application.onCreate. It initializes WorkManager with a default configuration and
 * then schedules the update task. The data methods exist only to satisfy ContentProvider and
 * return null or zero.
 */
package com.jalrerel.hqxlivestream;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.jalrerel.hqxlivestream.CSUpdate.ScheduledTasks.UpdateTaskScheduler;

public class MyWorkManagerInitializer extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Initialization comes before scheduling, so any WorkManager use in the step below finds
        // an initialized instance.
        WorkManager.initialize(getContext(), new Configuration.Builder().build());
        // Schedule the update task
        UpdateTaskScheduler.schedule(getContext());
        // Returning true reports that the provider loaded successfully.
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
