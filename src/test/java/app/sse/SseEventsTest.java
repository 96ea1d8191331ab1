package app.sse;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import app.network.NetworkRouter;

import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.DeviceHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class SseEventsTest {

    @Test
    public void deviceEventReachesAListenerAsABundle() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        DeviceHost host = new DeviceHost(context);
        new AuthCommand(context);
        SseManager.start(NetworkRouter.openUrlConnection(context, "http://" + AuthCommand.getHost() + "/api/v5/csx_sse"));
        List<Bundle> received = new CopyOnWriteArrayList<>();
        SseManager.addListener(received::add);
        assertTrue(host.await(() -> host.device.sseClientCount() > 0));
        host.device.event("reel", "{\"counterValue\":7}");
        assertTrue(host.await(() -> !received.isEmpty()));
        assertTrue(received.get(0).getString("event").contains("reel"));
        assertTrue(received.get(0).getString("data").contains("\"counterValue\":7"));
        SseManager.stop();
    }
}
