package app.callback;

import android.net.Network;

/**
 * Receives the network a NetworkRouter request found, or null where the request reports none.
 */
public interface NetworkResultCallback {
    void onResult(Network network);
}
