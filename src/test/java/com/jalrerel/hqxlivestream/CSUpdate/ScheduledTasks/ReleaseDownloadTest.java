package com.jalrerel.hqxlivestream.CSUpdate.ScheduledTasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.media.AppPreferences;
import app.updater.UpdateFiles;
import bluetooth.model.ProductModel;

import com.jalrerel.hqxlivestream.MyWorkManagerInitializer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.UpdateServerStandIn;
import testsupport.DeviceHost;

/**
 * Job 21: DownloadWorker, run by WorkManager, hands the catalog's release to DownloadManager, and when that download
 * finishes the DownloadCompleteReceiver MyApplication registers files it under its model. Nothing in the app
 * enqueues DownloadWorker or writes the catalog cache it reads (AppPreferences.setLatestOTA): the test does both.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class ReleaseDownloadTest {
    @Test
    public void workerDownloadsAndReceiverFilesTheRelease() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost host = new DeviceHost(app);
        String catalog = new String(Files.readAllBytes(Paths.get("stubs/device/standin/catalog.json")));
        AppPreferences.setLatestOTA(app, "{\"array\":" + catalog.replace("BASE", "http://127.0.0.1:1") + "}");
        Robolectric.setupContentProvider(MyWorkManagerInitializer.class);
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(DownloadWorker.class));
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        assertTrue(host.await(() -> shadowOf(downloads).getRequestCount() == 1));
        long id = 0; // Robolectric's DownloadManager numbers its downloads from 0
        // DownloadManager's part: the file arrives at the request's destination and the download completes
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals("http://127.0.0.1:1/files/cs65x_2.9.8.swu", shadowOf(request).getUri().toString());
        Files.write(Paths.get(shadowOf(request).getDestination().getPath()), UpdateServerStandIn.RELEASE_BYTES);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        File filed = new File(UpdateFiles.Companion.getUpdateFilePath(app, ProductModel.CS65X, "cs65x_2.9.8.swu"));
        assertTrue(host.await(filed::exists));
        assertArrayEquals(UpdateServerStandIn.RELEASE_BYTES, Files.readAllBytes(filed.toPath()));
        assertEquals("2.9.8", app.getSharedPreferences("HQXLivestream", 0).getString("UpdateFile_Version_" + ProductModel.CS65X, null));
    }
}
