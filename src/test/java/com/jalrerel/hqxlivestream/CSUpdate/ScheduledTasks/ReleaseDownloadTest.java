package com.jalrerel.hqxlivestream.CSUpdate.ScheduledTasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.content.Intent;

import app.updater.UpdateFiles;
import bluetooth.model.ProductModel;

import com.jalrerel.hqxlivestream.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.UpdateServerStandIn;
import testsupport.ConnectedApp;
import testsupport.DeviceHost;

/**
 * Job 21: the app started with a unit older than the catalog's release (2.4.1, the catalog lists 2.9.8) and the
 * download setting left at "Automatically": the background check posts the update notification and has
 * DownloadWorker hand the release to DownloadManager; when that download finishes the DownloadCompleteReceiver
 * MyApplication registers files it under its model.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class ReleaseDownloadTest {
    @Rule public final ConnectedApp app = new ConnectedApp();

    @Test
    public void olderUnitIsNotifiedAndItsReleaseDownloadedAndFiled() throws Exception {
        UpdateCheckTest.start(app, "2.4.1", 0);
        assertTrue(app.host.await(() -> UpdateCheckTest.notifications().getNotification(888) != null));
        assertEquals(app.activity.getString(R.string.min_ota_version_message),
                UpdateCheckTest.notifications().getNotification(888).extras.getString(Notification.EXTRA_TEXT));
        DownloadManager downloads = app.activity.getSystemService(DownloadManager.class);
        assertTrue(app.host.await(() -> shadowOf(downloads).getRequestCount() == 1));
        long id = 0; // Robolectric's DownloadManager numbers its downloads from 0
        // DownloadManager's part: the file arrives at the request's destination and the download completes
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertTrue(shadowOf(request).getUri().toString().endsWith("/files/cs65x_2.9.8.swu"));
        Files.write(Paths.get(shadowOf(request).getDestination().getPath()), UpdateServerStandIn.RELEASE_BYTES);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        File filed = new File(UpdateFiles.Companion.getUpdateFilePath(app.activity, ProductModel.CS65X, "cs65x_2.9.8.swu"));
        assertTrue(app.host.await(filed::exists));
        assertArrayEquals(UpdateServerStandIn.RELEASE_BYTES, Files.readAllBytes(filed.toPath()));
        assertEquals("2.9.8", app.activity.getSharedPreferences("HQXLivestream", 0).getString("UpdateFile_Version_" + ProductModel.CS65X, null));
    }
}
