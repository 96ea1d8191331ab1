package com.jalrerel.hqxlivestream.CSUpdate.ScheduledTasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.media.AppPreferences;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.UpdateServerStandIn;
import testsupport.ConnectedApp;
import testsupport.DeviceHost;

/**
 * Job 21: the app started with a unit connected (InfoCommand stores its info reply as the last connected device),
 * then the internet with the update server comes and the background check runs: a unit at the catalog's release
 * gets no notification and no download (ReleaseDownloadTest: an older unit, notified and its release downloaded;
 * NeverDownloadTest: the download setting "Never").
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class UpdateCheckTest {
    @Rule public final ConnectedApp app = new ConnectedApp();

    /** Starts the app against a unit running firmware, with the download setting's choice (0 automatically, 2 never), then gives it the internet. */
    static void start(ConnectedApp app, String firmware, int downloadSetting) throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        UpdateServerStandIn server = new UpdateServerStandIn();
        int proxy = server.start();
        context.getSharedPreferences("HQXLivestream", 0).edit().putString("UpdateUrl", server.base() + "/v2/update").commit();
        AppPreferences.setAutoDownload(context, downloadSetting);
        app.start(device -> device.firmware = firmware);
        assertTrue(app.host.await(() -> AppPreferences.getLastConnectedArray(context).optJSONObject(0).has("data")));
        app.host.internet(proxy);
    }

    static ShadowNotificationManager notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    static List<WorkInfo> work(Class<?> worker) {
        try {
            return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag(worker.getName()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** With no catalog cached yet the check assumes an update and starts DownloadWorker, which finds the unit up to date. */
    @Test
    public void unitAtTheReleaseIsNotNotifiedAndDownloadsNothing() throws Exception {
        start(app, "2.9.8", 0);
        assertTrue(app.host.await(() -> work(DownloadWorker.class).stream().anyMatch(w -> w.getState().isFinished())));
        assertNull(notifications().getNotification(888));
        assertEquals(0, shadowOf(app.activity.getSystemService(DownloadManager.class)).getRequestCount());
    }
}
