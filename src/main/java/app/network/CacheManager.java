/*
 * Keeps two lazily created, process-wide Volley queues that share the app cache directory and size
 * limit but open connections differently. One goes through NetworkRouter.openConnection, which
 * uses the bound or stored process Wi-Fi network or the default route. The other goes through
 * NetworkRouter.openAppConnection, which uses the verified app network. The reset methods install
 * a fresh queue and let the replaced one drain before its threads stop.
 */
package app.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class CacheManager {
    private static RequestQueue defaultQueue;
    private static RequestQueue connectivityQueue;

    public static RequestQueue getDefaultQueue(Context context) {
        if (defaultQueue == null) {
            // 1048576 bytes is 1 MiB; both queues pass the same cache directory and limit.
            DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), 1048576);
            BasicNetwork network = new BasicNetwork(new DefaultFetcher(context));
            defaultQueue = new RequestQueue(cache, network);
            defaultQueue.start();
        }
        return defaultQueue;
    }

    /**
     * Callers still holding the previous queue keep getting replies from it; later calls to
     * getDefaultQueue return the new one.
     */
    public static RequestQueue resetDefaultQueue(Context context) {
        RequestQueue previousQueue = defaultQueue;
        if (previousQueue != null) {
            previousQueue.cancelAll(request -> false);
            stopWhenIdle(previousQueue);
        }
        DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), 1048576);
        BasicNetwork network = new BasicNetwork(new DefaultFetcher(context));
        defaultQueue = new RequestQueue(cache, network);
        defaultQueue.start();
        return defaultQueue;
    }

    public static RequestQueue getConnectivityQueue(Context context) {
        if (connectivityQueue == null) {
            DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), 1048576);
            BasicNetwork network = new BasicNetwork(new ConnectivityFetcher(context));
            connectivityQueue = new RequestQueue(cache, network);
            connectivityQueue.start();
        }
        return connectivityQueue;
    }

    public static RequestQueue resetConnectivityQueue(Context context) {
        RequestQueue previousQueue = connectivityQueue;
        if (previousQueue != null) {
            previousQueue.cancelAll(request -> false);
            stopWhenIdle(previousQueue);
        }
        DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), 1048576);
        BasicNetwork network = new BasicNetwork(new ConnectivityFetcher(context));
        connectivityQueue = new RequestQueue(cache, network);
        connectivityQueue.start();
        return connectivityQueue;
    }

    /**
     * Stops a replaced queue's threads once every request it still holds has been delivered, so
     * callers holding it still get their replies.
     */
    private static void stopWhenIdle(RequestQueue queue) {
        // Each finished request re-checks the queue, so the last one to finish stops it.
        queue.addRequestFinishedListener(request -> {
            if (isIdle(queue)) queue.stop();
        });
        // Covers a queue that is already empty, where no finish event would ever fire.
        if (isIdle(queue)) queue.stop();
    }

    private static boolean isIdle(RequestQueue queue) {
        // One-element array so the lambda can set it; the filter is called once per current
        // request, so any request leaves it true.
        boolean[] busy = {false};
        // Cancels nothing; only looks whether any request is still current.
        queue.cancelAll(request -> {
            busy[0] = true;
            return false;
        });
        return !busy[0];
    }

    public static class DefaultFetcher extends HurlStack {
        /**
         * Weak so a cached queue does not keep the Context alive; once it is collected, get()
         * yields null and openConnection then falls back to the stored process network.
         */
        private WeakReference contextRef;

        public DefaultFetcher(Context context) {
            this.contextRef = new WeakReference(context);
        }

        @Override // com.android.volley.toolbox.HurlStack
        protected HttpURLConnection createConnection(URL url) {
            return NetworkRouter.openConnection((Context) this.contextRef.get(), url);
        }
    }

    public static class ConnectivityFetcher extends HurlStack {
        private WeakReference contextRef;

        public ConnectivityFetcher(Context context) {
            this.contextRef = new WeakReference(context);
        }

        @Override // com.android.volley.toolbox.HurlStack
        protected HttpURLConnection createConnection(URL url) {
            // openAppConnection gives null while NetworkRouter is searching for an app network.
            return NetworkRouter.openAppConnection((Context) this.contextRef.get(), url);
        }
    }
}
