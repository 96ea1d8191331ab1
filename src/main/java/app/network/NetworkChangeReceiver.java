package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.jalrerel.hqxlivestream.FullscreenActivity;
import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.NonRecordableOsdFragment;
import com.jalrerel.hqxlivestream.OsdFragment;
import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;

import livestream.LivestreamFragment;

/**
 * Forwards Wi-Fi state changes as messages to static handlers. Each handler may be null when its
 * owner is not alive, and is then skipped.
 */
public final class NetworkChangeReceiver extends BroadcastReceiver {
    private final String tag = "NetworkConnectionRcvr";

    /**
     * Sends the ready message to each live handler. Each message code is the one that handler
     * expects for this event.
     */
    public final void notifyNetworkReady() {
        Message mess;
        Message mess2;
        Message mess3;
        Message mess4;
        Handler h = FullscreenActivity.wifiHandler;
        if (h != null && (mess4 = h.obtainMessage(0)) != null) {
            mess4.sendToTarget();
        }
        Handler h2 = MyApplication.commandHandler;
        if (h2 != null && (mess3 = h2.obtainMessage(0)) != null) {
            mess3.sendToTarget();
        }
        Handler h3 = LivestreamFragment.frameHandler;
        if (h3 != null && (mess2 = h3.obtainMessage(1)) != null) {
            mess2.sendToTarget();
        }
        Handler h4 = OsdFragment.handler;
        if (h4 != null && (mess = h4.obtainMessage(1)) != null) {
            mess.sendToTarget();
        }
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Message mess;
        Message mess2;
        Message mess3;
        Message mess4;
        Message mess5;
        // Any exception while dispatching is swallowed, so a failing handler cannot break the
        // receiver.
        try {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only Wi-Fi state changes are handled. All other detailed states are ignored below.
                if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
                    return;
                }
                NetworkInfo.DetailedState state = info.getDetailedState();
                switch (state) {
                    // On disconnect each listener gets its own code. FullscreenActivity is not
                    // notified here, unlike on connect.
                    case DISCONNECTED:
                        Handler h = AuthCommand.handler;
                        if (h != null && (mess3 = h.obtainMessage(0)) != null) {
                            mess3.sendToTarget();
                        }
                        Handler h2 = MyApplication.commandHandler;
                        if (h2 != null && (mess2 = h2.obtainMessage(2)) != null) {
                            mess2.sendToTarget();
                        }
                        Handler h3 = LivestreamFragment.frameHandler;
                        if (h3 != null && (mess = h3.obtainMessage(7)) != null) {
                            mess.sendToTarget();
                        }
                        Handler h4 = NonRecordableOsdFragment.mConnectionHandler;
                        if (h4 != null && (mess5 = h4.obtainMessage(2)) != null) {
                            mess5.sendToTarget();
                        }
                        Handler h5 = OsdFragment.handler;
                        if (h5 != null && (mess4 = h5.obtainMessage(2)) != null) {
                            mess4.sendToTarget();
                            return;
                        }
                        return;
                    case CONNECTED:
                        notifyNetworkReady();
                        return;
                    default:
                        return;
                }
            }
        } catch (Exception e) {
        }
    }
}
