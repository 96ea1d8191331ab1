package com.jalrerel.hqxlivestream.CSUpdate.ScheduledTasks;

import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.ConnectedApp;
import testsupport.DeviceHost;

/**
 * Job 21 with the download setting "Never": a unit older than the catalog's release is notified, and nothing is downloaded.
 * A class of its own, as each app start here needs a new process: a check recorded at one start holds the next back a day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class NeverDownloadTest {
    @Rule public final ConnectedApp app = new ConnectedApp();

    @Test
    public void olderUnitIsNotifiedAndNothingDownloaded() throws Exception {
        UpdateCheckTest.start(app, "2.4.1", 2);
        assertTrue(app.host.await(() -> UpdateCheckTest.notifications().getNotification(888) != null
                && UpdateCheckTest.work(UpdateCheckWorker.class).stream().noneMatch(w -> w.getState() == WorkInfo.State.RUNNING)));
        assertTrue(UpdateCheckTest.work(DownloadWorker.class).isEmpty());
    }
}
