package com.jalrerel.hqxlivestream.CSUpdate.ScheduledTasks;

import static org.junit.Assert.assertTrue;

import app.media.AppPreferences;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import testsupport.ConnectedApp;
import testsupport.DeviceHost;

/**
 * Job 21 with a catalog cached by an earlier check that lists more products than the server now does, the unit's
 * second at an older release: the fetched release still counts as an update and the older unit is notified.
 * A class of its own, as each app start here needs a new process (NeverDownloadTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class CachedCatalogTest {
    @Rule public final ConnectedApp app = new ConnectedApp();

    @Test
    public void releaseNewerThanTheCachedOneIsNotified() throws Exception {
        AppPreferences.setLatestOTA(RuntimeEnvironment.getApplication(), "{\"array\":[{\"products\":["
                + "{\"full_title\":\"CSx Via\",\"latest_public_release\":{\"ver_num\":\"1.0.0\"}},"
                + "{\"full_title\":\"CS65x\",\"latest_public_release\":{\"ver_num\":\"2.4.1\"}}]}]}");
        UpdateCheckTest.start(app, "2.4.1", 2);
        assertTrue(app.host.await(() -> UpdateCheckTest.notifications().getNotification(888) != null));
    }
}
