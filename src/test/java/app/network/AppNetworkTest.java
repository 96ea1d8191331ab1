package app.network;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.UpdateServerStandIn;
import testsupport.DeviceHost;

/** Job 25: the app's first internet request finds no network that passes its check; mobile data that comes later is taken at the next Wi-Fi connect. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHost.DeviceWifi.class)
public class AppNetworkTest {
    @Test
    public void mobileDataIsTakenAfterAFailedRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost host = new DeviceHost(app);
        long start = System.currentTimeMillis();
        // MyApplication.onCreate's request: the unit's Wi-Fi fails the check, and no mobile network comes within 20 s
        host.await(() -> System.currentTimeMillis() - start > 22000);
        host.internet(new UpdateServerStandIn().start());
        WifiChangeTest.connected(app);
        assertTrue(host.await(() -> ((NetworkRouter.NetworkHolder) NetworkRouter.getAppHolder().getValue()).getNetwork() == host.cellular));
    }
}
