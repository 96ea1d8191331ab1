/*
 * Passes Wi-Fi state broadcasts on to static handlers held by other classes of the app. A Wi-Fi
 * NETWORK_STATE_CHANGED broadcast in the DISCONNECTED state posts a message to five handlers, and
 * one in the CONNECTED state goes through notifyNetworkReady, which posts to four. Other actions
 * and other detailed states do nothing. Each handler is a static field that may be null, so each
 * is checked before posting.
 */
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

public final class NetworkChangeReceiver extends BroadcastReceiver {
    private final String tag = "NetworkConnectionRcvr";

    /**
     * Public so it can also be called outside a broadcast; posts to the Wi-Fi, command, frame and
     * OSD handlers in that order, skipping any that is null.
     */
    public final void notifyNetworkReady() {
        Handler wifiHandler = FullscreenActivity.wifiHandler;
        if (wifiHandler != null) {
            wifiHandler.obtainMessage(0).sendToTarget();
        }
        Handler commandHandler = MyApplication.commandHandler;
        if (commandHandler != null) {
            commandHandler.obtainMessage(0).sendToTarget();
        }
        Handler frameHandler = LivestreamFragment.frameHandler;
        if (frameHandler != null) {
            frameHandler.obtainMessage(1).sendToTarget();
        }
        Handler osdHandler = OsdFragment.handler;
        if (osdHandler != null) {
            osdHandler.obtainMessage(1).sendToTarget();
        }
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // Anything thrown while reading the intent or posting is caught and dropped, so onReceive
        // ends quietly.
        try {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // The extra can be absent, hence the null check below.
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only Wi-Fi state changes are handled. All other detailed states are ignored below.
                if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
                    return;
                }
                NetworkInfo.DetailedState state = info.getDetailedState();
                // Intermediate states such as CONNECTING fall to default and are ignored.
                switch (state) {
                    case DISCONNECTED:
                        // This path also reaches the auth and connection handlers, which
                        // notifyNetworkReady does not touch.
                        Handler authHandler = AuthCommand.handler;
                        if (authHandler != null) {
                            authHandler.obtainMessage(0).sendToTarget();
                        }
                        Handler commandHandler = MyApplication.commandHandler;
                        if (commandHandler != null) {
                            commandHandler.obtainMessage(2).sendToTarget();
                        }
                        Handler frameHandler = LivestreamFragment.frameHandler;
                        if (frameHandler != null) {
                            frameHandler.obtainMessage(7).sendToTarget();
                        }
                        Handler connectionHandler = NonRecordableOsdFragment.mConnectionHandler;
                        if (connectionHandler != null) {
                            connectionHandler.obtainMessage(2).sendToTarget();
                        }
                        Handler osdHandler = OsdFragment.handler;
                        if (osdHandler != null) {
                            osdHandler.obtainMessage(2).sendToTarget();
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
