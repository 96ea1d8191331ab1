/*
 * Starts DeviceStandIn on a local port, saves its address as the "DeviceHost" preference and
 * constructs an AuthCommand with the application. It then opens WebViewActivity and checks the URL
 * its WebView last loaded.
 */
package com.jalrerel.hqxlivestream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;
import com.jalrerel.hqxlivestream.settings.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.DeviceStandIn;

/** The device info page loads from the device address setting, through AuthCommand.getHost(). */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoPageTest {

    @Test
    public void infoPageLoadsFromTheDeviceAddress() throws Exception {
        DeviceStandIn device = new DeviceStandIn();
        // The port comes from start(), so the host string carries the exact port the expected URL
        // must contain.
        String host = "127.0.0.1:" + device.start();
        try {
            Application app = ApplicationProvider.getApplicationContext();
            app.getSharedPreferences("HQXLivestream", Context.MODE_PRIVATE).edit().putString("DeviceHost", host).commit();
            // Constructed before the activity is built, so the address saved above is in place
            // when the page's URL is made.
            new AuthCommand(app);
            WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
            WebView webView = activity.findViewById(R.id.webview);
            // The saved host is used unchanged, port included, and is followed by the settings
            // info path with locale en_US.
            assertEquals("http://" + host + "/csx/settings/info?locale=en_US", shadowOf(webView).getLastLoadedUrl());
        } finally {
            // Stopped in finally so that the port is released even when the assertion fails.
            device.stop();
        }
    }
}
