package app.sse;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import app.network.NetworkRouter;

import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import testsupport.DeviceHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class SseEventsTest {
    private Context context;
    private DeviceHost host;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        host = new DeviceHost(context);
        new AuthCommand(context);
    }

    /**
     * SSE tasks run one at a time (AsyncTask): a stream left open would hold back the next test's. The update
     * state is static: it is cleared as on a Wi-Fi loss (message 2).
     */
    @After
    public void tearDown() {
        SseManager.stop();
        host.device.stop();
        MyApplication.commandHandler.obtainMessage(2).sendToTarget();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deviceEventReachesAListenerAsABundle() throws Exception {
        SseManager.start(NetworkRouter.openUrlConnection(context, "http://" + AuthCommand.getHost() + "/api/v5/csx_sse"));
        List<Bundle> received = new CopyOnWriteArrayList<>();
        SseManager.addListener(received::add);
        assertTrue(host.await(() -> host.device.sseClientCount() > 0));
        host.device.event("reel", "{\"counterValue\":7}");
        assertTrue(host.await(() -> !received.isEmpty()));
        assertTrue(received.get(0).getString("event").contains("reel"));
        assertTrue(received.get(0).getString("data").contains("\"counterValue\":7"));
    }

    /** The app's own listener, registered as it starts, gets the device's update events once the app starts SSE. */
    @Test
    public void appListenerGetsTheUpdateEvents() {
        MyApplication.commandHandler.obtainMessage(2).sendToTarget();
        MyApplication.commandHandler.obtainMessage(1).sendToTarget();
        assertTrue(host.await(() -> host.device.sseClientCount() > 0 && !MyApplication.updateLiveData.getValue().isDownloading()));
        host.device.event("update", "{\"state\":3,\"progress_percent\":100}");
        assertTrue(host.await(() -> MyApplication.updateLiveData.getValue().isDownloading()));
    }
}
