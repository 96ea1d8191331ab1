package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.ProxyInfo;
import android.os.Looper;
import android.provider.Settings;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.DeviceStandIn;

/**
 * The host side of a device test: starts the device stand-in, points the app's device address
 * setting at it, gives the host an ANDROID_ID and a connected Wi-Fi network, and hands that
 * network to the network requests the app makes, as Android does for a request it can satisfy.
 * The stand-in stays up after a test, so replies to commands still in flight arrive.
 * Test classes register {@link DeviceWifi} with {@code @Config(shadows = DeviceHost.DeviceWifi.class)}.
 */
public final class DeviceHost {
    public final DeviceStandIn device = new DeviceStandIn();
    public final Network wifi = ShadowNetwork.newInstance(100);
    private final ShadowConnectivityManager connectivity;
    private final NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
    private final Set<ConnectivityManager.NetworkCallback> served = new HashSet<>();
    public final Network cellular = ShadowNetwork.newInstance(101);
    private NetworkCapabilities cellularCaps;

    /**
     * The device's Wi-Fi: the JVM has no per-network resolver (InetAddress.getAllByNameOnNet), so
     * this resolves here; the device's access point reaches only the device, so other names fail.
     */
    @Implements(Network.class)
    public static class DeviceWifi extends ShadowNetwork {
        @Implementation
        protected InetAddress[] getAllByName(String host) throws UnknownHostException {
            if (!host.equals("127.0.0.1")) {
                throw new UnknownHostException(host);
            }
            return InetAddress.getAllByName(host);
        }
    }

    public DeviceHost(Context context) throws IOException {
        device.start();
        context.getSharedPreferences("HQXLivestream", Context.MODE_PRIVATE).edit().putString("DeviceHost", device.host()).commit();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        connectivity.addNetwork(wifi, info);
        connectivity.setActiveNetworkInfo(info);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        connectivity.setNetworkCapabilities(wifi, withInternet(caps));
    }

    /**
     * Mobile data beside the device's Wi-Fi: a cellular network with internet whose HTTP proxy is
     * the given server on 127.0.0.1 (the update server stand-in), so the app's internet check and
     * its update and sign-up requests reach that server.
     */
    public void internet(int proxyPort) {
        connectivity.addNetwork(cellular, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        connectivity.setProxyForNetwork(cellular, ProxyInfo.buildDirectProxy("127.0.0.1", proxyPort));
        NetworkCapabilities mobile = ShadowNetworkCapabilities.newInstance();
        shadowOf(mobile).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        connectivity.setNetworkCapabilities(cellular, cellularCaps = withInternet(mobile));
    }

    private static NetworkCapabilities withInternet(NetworkCapabilities caps) {
        for (int capability : new int[] {NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED,
                NetworkCapabilities.NET_CAPABILITY_TRUSTED, NetworkCapabilities.NET_CAPABILITY_NOT_VPN,
                NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED}) {
            shadowOf(caps).addCapability(capability);
        }
        return caps;
    }

    /** Runs the main looper and serves network requests until done holds; false after 30 s (a loaded machine runs the start slowly). */
    public boolean await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            // Robolectric hands the network to each newly registered request it satisfies.
            if (served.addAll(new ArrayList<>(connectivity.getNetworkCallbacks()))) {
                connectivity.setNetworkCapabilities(wifi, caps);
                if (cellularCaps != null) {
                    connectivity.setNetworkCapabilities(cellular, cellularCaps);
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
