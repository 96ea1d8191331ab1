package com.jalrerel.hqxlivestream.CSUpdate.ScheduledTasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;


import app.media.AppPreferences;
import bluetooth.model.ProductModel;

import com.jalrerel.hqxlivestream.MyWorkManagerInitializer;
import com.jalrerel.hqxlivestream.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.UpdateServerStandIn;
import testsupport.DeviceHost;

/** Job 21: at the app's start WorkManager runs UpdateCheckWorker, which finds a newer release for a unit used before and posts a notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class UpdateCheckTest {
    @Test
    public void newerReleasePostsTheUpdateNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost host = new DeviceHost(app);
        UpdateServerStandIn server = new UpdateServerStandIn();
        int proxy = server.start();
        // a CS65x at 2.4.1 was connected before, as CS65xInfoCommand records it; the catalog lists 2.9.8
        AppPreferences.saveLastConnected(app, new JSONObject().put("source", "CS65x").put("version", "2.4.1"), new JSONObject());
        AppPreferences.addDeviceToList(app, ProductModel.CS65X.toString());
        app.getSharedPreferences("HQXLivestream", 0).edit().putString("UpdateUrl", server.base() + "/v2/update").commit();
        Robolectric.setupContentProvider(MyWorkManagerInitializer.class);
        host.internet(proxy);
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        assertTrue(host.await(() -> notifications.getNotification(888) != null));
        assertEquals(app.getString(R.string.min_ota_version_message),
                notifications.getNotification(888).extras.getString(Notification.EXTRA_TEXT));
    }
}
