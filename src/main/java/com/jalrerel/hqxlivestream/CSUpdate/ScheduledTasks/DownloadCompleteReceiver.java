/*
 * Handles the system's download-complete broadcast: it looks up the finished download in
 * DownloadManager and, on success, copies the temporary file into the model's update location. It
 * then records the tag as that model's update version. The model and tag both come from the
 * download's description text, and the file name comes from the last segment of the source URI.
 * The per-model version, kept in the "HQXLivestream" preferences, is written only after the copy
 * succeeds.
 */
package com.jalrerel.hqxlivestream.CSUpdate.ScheduledTasks;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import app.media.AppPreferences;
import app.updater.UpdateFiles;
import bluetooth.model.ProductModel;

import org.apache.commons.io.FileUtils;

public class DownloadCompleteReceiver extends BroadcastReceiver {

    /**
     * Stores the tag under "UpdateFile_Version_" plus the model string; commit writes
     * synchronously, so the value is on disk before the receiver goes on.
     */
    private void saveUpdateVersion(Context context, String product_sn, String tagname)
    {
        String key = "UpdateFile_Version_" + product_sn;
        SharedPreferences sp = context.getSharedPreferences("HQXLivestream", Context.MODE_PRIVATE);
        sp.edit().putString(key, tagname).commit();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // When the extra is absent the id falls back to 0, and the query filters on that.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor c = dm.query(query);
            try {
            // No row for the id, or any status other than successful, leaves files and preferences
            // untouched.
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                    String toName = c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
                    String fromUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
                    String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    File tmpFile = new File(Uri.parse(localUri).getPath());
                    Log.i("DownloadBroadcast", "Temp file: " + tmpFile.getAbsolutePath());

                    // For example, a source URI ending in "/dir/fw.bin" gives fileName "fw.bin".
                    String[] fileName_uri = fromUri.split("/");
                    String fileName = fileName_uri[fileName_uri.length - 1];

                    // The description carries the metadata: its last space-separated word is the
                    // tag, so "Model X T1" gives "T1".
                    String[] strArr = toName.split(" ");
                    String tag = strArr[strArr.length - 1];
                    String product_sn = DownloadWorker.DownloadHelper.trimModelName(toName);
                    ProductModel model_to_update = ProductModel.parseModel(product_sn);
                    // The preference key uses ProductModel's own string form rather than the
                    // trimmed description text.
                    product_sn = model_to_update.toString();

                    // Runs before the path lookup and the copy, so it takes effect even when
                    // either of those later returns early.
                    UpdateFiles.Companion.clearModelUpdates(context, model_to_update);

                    String filePath = UpdateFiles.Companion.getUpdateFilePath(context, model_to_update, fileName);
                    // An empty path means no target directory, so the method returns without
                    // copying; the finally block still closes the cursor.
                    if (filePath.equals("")) {
                        Log.i("DownloadBroadcast", "No directory found");
                        return;
                    }

                    File destFile = new File(filePath);
                    // A copy failure is printed, and no version is saved.
                    try {
                        FileUtils.copyFile(tmpFile, destFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }

                    //save update version
                    saveUpdateVersion(context, product_sn, tag);

                    String jsonFile = AppPreferences.getLatestOTA(context);
                    // An absent or empty-object OTA JSON skips saveDeviceId, but the copied file
                    // and the saved version stand either way.
                    if (jsonFile != null && !jsonFile.equals("{}")) {
                        AppPreferences.saveDeviceId(context, fileName, 0L);
                        Log.i("DownloadBroadcast", "File moved to " + destFile.getAbsolutePath());
                    } else {
                        Log.i("DownloadBroadcast", "No json found");
                    }
                }
            }
            } finally {
                c.close();
            }
        }
    }
}
