/*
 * Adds a deadline to a network request: the constructor starts a Timer, and if no network arrives
 * first the timer thread calls onAvailable(null), which unregisters the callback. Subclasses
 * override onAvailable, call super first so the timer is cancelled, and treat null as a timeout.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public abstract class TimeoutNetworkCallback extends ConnectivityManager.NetworkCallback {

    private Timer timer;
    private WeakReference contextRef;

    public TimeoutNetworkCallback(Context context, long timeOutMillis) {
        super();
        contextRef = new WeakReference(context);
        // The clock starts at construction, before the callback is handed to requestNetwork.
        scheduleTimeout(timeOutMillis);
    }

    private void scheduleTimeout(long timeOutMillis) {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override // java.util.TimerTask, java.lang.Runnable
            public void run() {
                Log.i("TimeoutNetworkCallback", "Timed out");
                // Runs on the Timer's thread, not on the thread that delivers network callbacks.
                onAvailable(null);
            }
        }, timeOutMillis);
    }

    private void unregisterCallback() {
        try {
            Context context = (Context) this.contextRef.get();
            // With the Context collected, the callback is left registered.
            if (context == null) {
                return;
            }
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            manager.unregisterNetworkCallback(this);
            Log.i("TimeoutNetworkCallback", "Unregistering network callback");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public void onAvailable(Network network) {
        // Timer.cancel may be called repeatedly, so a later network or the timeout's own call here
        // does no harm.
        this.timer.cancel();
        if (network != null) {
            Log.i("TimeoutNetworkCallback", "Network " + network + " found.");
        } else {
            unregisterCallback();
        }
    }
}
