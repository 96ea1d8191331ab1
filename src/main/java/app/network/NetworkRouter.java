/*
 * Chooses which Android network HTTP connections go through and keeps the chosen ones in two
 * holders. The process holder stores a Wi-Fi network that requestProcessNetwork binds the whole
 * process to; getBoundNetwork and openConnection read it. The app holder stores a network proven
 * to reach the internet, found by requestAppNetwork trying Wi-Fi and then cellular;
 * openAppConnection reads it. requestInFlight serializes app-network searches and makes
 * openAppConnection return null during one. Each system request uses a TimeoutNetworkCallback,
 * which reports null after 20 seconds.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.lifecycle.MutableLiveData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import app.callback.NetworkResultCallback;

public abstract class NetworkRouter {
    /**
     * The holder object is created once and changed in place; postValue only notifies observers on
     * the main thread later, so getValue reflects a store or release at once.
     */
    private static final MutableLiveData processHolder = new MutableLiveData(new NetworkHolder());
    private static final MutableLiveData appHolder = new MutableLiveData(new NetworkHolder());
    /**
     * Volatile because it is written from network-callback and timer threads and read by
     * openAppConnection and the wait loop in requestAppNetwork.
     */
    private static volatile boolean requestInFlight = false;
    private static volatile boolean transientFlag = false;

    private static void setProcessCallback(Network network, ConnectivityManager.NetworkCallback callback) {
        NetworkHolder holder = (NetworkHolder) processHolder.getValue();
        holder.store(network, callback);
        processHolder.postValue(holder);
    }

    private static void setAppCallback(Network network, ConnectivityManager.NetworkCallback callback) {
        NetworkHolder holder = (NetworkHolder) appHolder.getValue();
        holder.store(network, callback);
        appHolder.postValue(holder);
    }

    /**
     * Reached only from handleWifiResult at the end of a search; it clears requestInFlight on a
     * verified network, on an unverified or timed-out result, and on a refused request.
     */
    private static void requestCellular(Context context, boolean verify, final NetworkResultCallback callback) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            // With verify set the system only offers networks reporting internet capability;
            // isVerified still probes the one offered.
            if (verify) {
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
            TimeoutNetworkCallback netCallback = new TimeoutNetworkCallback(context, 20000L) {
                @Override // app.network.TimeoutNetworkCallback
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // A timeout arrives as null, which isVerified treats as unverified; the
                    // caller's callback is then not called.
                    if (isVerified(network)) {
                        NetworkRouter.setAppNetwork(network, this);
                        NetworkRouter.setRequestInFlight(false);
                        if (callback != null) {
                            callback.onResult(network);
                        }
                    } else {
                        // none passed the check (or none came in time): the request ends, so a later one can run
                        try {
                            // The timeout path may already have unregistered this callback, so the
                            // resulting IllegalArgumentException is ignored.
                            cm.unregisterNetworkCallback(this);
                        } catch (IllegalArgumentException e) {
                        }
                        NetworkRouter.setRequestInFlight(false);
                    }
                }
            };
            // After success the callback stays registered and is kept in the app holder, so
            // releaseAppNetwork can unregister it later.
            cm.requestNetwork(builder.build(), netCallback);
        } catch (SecurityException e) {
            NetworkRouter.setRequestInFlight(false);
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }

    /**
     * Always passes the network, or null, to the callback, and clears requestInFlight only for a
     * verified network, leaving the flag set for the cellular attempt that handleWifiResult
     * starts. Trace of a timeout: onAvailable(null) unregisters in the base class,
     * isVerified(null) is false, the second unregister throws and is ignored, and the callback
     * gets null.
     */
    private static void requestWifi(Context context, boolean verify, final NetworkResultCallback callback) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            if (verify) {
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
            TimeoutNetworkCallback netCallback = new TimeoutNetworkCallback(context, 20000L) {
                @Override // app.network.TimeoutNetworkCallback
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    if (isVerified(network)) {
                        NetworkRouter.setAppNetwork(network, this);
                        NetworkRouter.setRequestInFlight(false);
                    } else {
                        try {
                            cm.unregisterNetworkCallback(this);
                        } catch (IllegalArgumentException e) {
                        }
                    }
                    if (callback != null) {
                        callback.onResult(network);
                    }
                }
            };
            cm.requestNetwork(builder.build(), netCallback);
        } catch (SecurityException e) {
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }

    /**
     * Performs a live HTTP probe, so it blocks; a null stored network counts as none.
     */
    private static boolean hasVerifiedNetwork() {
        Network network = ((NetworkHolder) appHolder.getValue()).getNetwork();
        return network != null && verifyInternet(network);
    }

    /**
     * From API 23 (M) bindProcessToNetwork is used, earlier the static setProcessDefaultNetwork;
     * either makes the process's sockets default to this network.
     */
    public static void bindProcessNetwork(Context context, Network network) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cm.bindProcessToNetwork(network);
        } else {
            ConnectivityManager.setProcessDefaultNetwork(network);
        }
    }

    /**
     * Returns at once when a process network is already stored; otherwise asks for any Wi-Fi
     * network without requiring internet capability.
     */
    public static void requestProcessNetwork(final Context context) {
        Network network = ((NetworkHolder) processHolder.getValue()).getNetwork();
        if (network != null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        TimeoutNetworkCallback netCallback = new TimeoutNetworkCallback(context, 20000L) {
            @Override // app.network.TimeoutNetworkCallback
            public void onAvailable(Network network2) {
                super.onAvailable(network2);
                // Binds and stores only if no process network was stored since the request began;
                // the callback stays registered in the holder until releaseProcessNetwork.
                if (network2 != null && ((NetworkHolder) getProcessHolder().getValue()).getNetwork() == null) {
                    bindProcessNetwork(context, network2);
                    NetworkRouter.setProcessNetwork(network2, this);
                }
            }
        };
        try {
            cm.requestNetwork(builder.build(), netCallback);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the process binding, then unregisters and forgets the stored process callback and
     * network; a null Context does nothing.
     */
    public static void unbindProcessNetwork(Context context) {
        if (context == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cm.bindProcessToNetwork(null);
        } else {
            ConnectivityManager.setProcessDefaultNetwork(null);
        }
        if (processHolder != null) {
            releaseProcessNetwork(context);
        }
    }

    /**
     * Each operation gets its own new thread, since finding a network can sleep and probe.
     */
    public static void startOperation(NetworkType netType, NetworkOperation listener) {
        NetworkOperationThread opThread = new NetworkOperationThread(listener, netType);
        opThread.start();
    }

    static class NetworkOperationThread extends Thread {
        final NetworkOperation operation;
        final NetworkType type;

        NetworkOperationThread(NetworkOperation operation, NetworkType type) {
            this.operation = operation;
            this.type = type;
        }

        @Override // java.lang.Thread, java.lang.Runnable
        public void run() {
            Context context = this.operation.getContext();
            final URL url = this.operation.getUrl();
            if (url == null) {
                return;
            }
            // TYPE_CCU uses the process Wi-Fi network and connects on the thread that delivers it;
            // TYPE_INTERNET uses the app network and hands the connection to a new
            // ConnectionThread.
            if (this.type == NetworkType.TYPE_CCU) {
                NetworkRouter.fetchProcessNetworkAsync(context, network -> connectAndReport(url, this.operation, network));
            } else if (this.type == NetworkType.TYPE_INTERNET) {
                NetworkRouter.fetchAppNetworkAsync(context, network -> startConnection(url, this.operation, network));
            }
        }

        private static void connectAndReport(URL url, NetworkOperation listener, Network network) {
            try {
                // Network.openConnection routes the socket over that network; a null network uses
                // the default route.
                HttpURLConnection conn = network == null ? (HttpURLConnection) url.openConnection() : (HttpURLConnection) network.openConnection(url);
                if (conn != null) {
                    listener.onConnected(conn);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void startConnection(URL url, NetworkOperation listener, Network network) {
            ConnectionThread connectionThread = new ConnectionThread(network, url, listener);
            connectionThread.start();
        }

        static class ConnectionThread extends Thread {
            final Network network;
            final NetworkOperation operation;
            final URL url;

            ConnectionThread(Network network, URL url, NetworkOperation operation) {
                this.network = network;
                this.url = url;
                this.operation = operation;
            }

            @Override // java.lang.Thread, java.lang.Runnable
            public void run() {
                try {
                    // A null network, as after a refused cellular request, uses the default route.
                    HttpURLConnection conn = this.network == null ? (HttpURLConnection) this.url.openConnection() : (HttpURLConnection) this.network.openConnection(this.url);
                    if (conn != null) {
                        this.operation.onConnected(conn);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * On API 23 and later prefers the network the process is actually bound to, if it is Wi-Fi;
     * otherwise, and with a null Context, returns the stored process network, which may be null.
     */
    public static Network getBoundNetwork(Context context) {
        if (context == null) {
            return ((NetworkHolder) processHolder.getValue()).getNetwork();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network procNetwork = cm.getBoundNetworkForProcess();
            if (procNetwork != null) {
                NetworkCapabilities conn = cm.getNetworkCapabilities(procNetwork);
                if (conn != null && conn.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return procNetwork;
                }
            }
        }
        return ((NetworkHolder) processHolder.getValue()).getNetwork();
    }

    /**
     * Unlike requestProcessNetwork, neither binds nor stores the network: it hands it to the
     * callback and unregisters; on timeout the callback is not called.
     */
    private static void fetchProcessNetwork(final Context context, final NetworkResultCallback callback) {
        Network network = ((NetworkHolder) processHolder.getValue()).getNetwork();
        if (network != null) {
            callback.onResult(((NetworkHolder) processHolder.getValue()).getNetwork());
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        TimeoutNetworkCallback netCallback = new TimeoutNetworkCallback(context, 20000L) {
            @Override // app.network.TimeoutNetworkCallback
            public void onAvailable(Network network2) {
                super.onAvailable(network2);
                if (network2 == null) {
                    return;
                }
                callback.onResult(network2);
                try {
                    cm.unregisterNetworkCallback(this);
                } catch (IllegalArgumentException e) {
                }
            }
        };
        try {
            cm.requestNetwork(builder.build(), netCallback);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * MalformedURLException is an IOException, so a bad string is logged and gives null.
     */
    public static HttpURLConnection openUrlConnection(Context context, String urlString) {
        try {
            URL url = new URL(urlString);
            return openConnection(context, url);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * No request is sent yet; the connection goes over the bound or stored Wi-Fi network, or the
     * default route when there is none.
     */
    public static HttpURLConnection openConnection(Context context, URL url) {
        try {
            Network network = getBoundNetwork(context);
            return network == null ? (HttpURLConnection) url.openConnection() : (HttpURLConnection) network.openConnection(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Runs on a new thread because requestAppNetwork may sleep and make HTTP probes; the result
     * lives in the app holder.
     */
    public static void prefetchNetwork(final Context context) {
        Thread prefetchThread = new Thread() {
            @Override // java.lang.Thread, java.lang.Runnable
            public void run() {
                // the network found is stored in the app holder; the callback ignores it
                NetworkRouter.fetchAppNetworkAsync(context, network -> { });
            }
        };
        prefetchThread.start();
    }

    // Waits for any running request, then tries Wi-Fi first and falls back to cellular
    private static void requestAppNetwork(final Context context, final NetworkResultCallback callback) {
        // A waiting thread sleeps while holding the class lock, so other callers queue on entry
        // and only one thread at a time checks and sets requestInFlight.
        synchronized (NetworkRouter.class) {
            while (requestInFlight) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            setRequestInFlight(true);
        }
        // A stored network that still answers the probe is reused without a new system request,
        // and the flag is cleared before returning.
        if (hasVerifiedNetwork()) {
            if (callback != null) {
                callback.onResult(((NetworkHolder) appHolder.getValue()).getNetwork());
            }
            setRequestInFlight(false);
            return;
        }
        // Drops the old network and unregisters its callback before searching anew.
        releaseAppNetwork(context);
        requestWifi(context, true, network -> handleWifiResult(context, callback, network));
    }

    /**
     * verifyInternet catches the exception thrown for a null network and returns false, so null
     * and unverified both lead to cellular with the same callback. A verified Wi-Fi network is
     * probed here a second time, after requestWifi's own probe.
     */
    private static void handleWifiResult(Context context, NetworkResultCallback callback, Network network) {
        boolean wifiVerified = verifyInternet(network);
        if (network == null || !wifiVerified) {
            requestCellular(context, true, callback);
        } else if (callback != null) {
            callback.onResult(network);
        }
    }

    public static HttpURLConnection openAppConnection(Context context, URL url) {
        HttpURLConnection conn;
        try {
            // During a search the stored network may be released or replaced, so callers get null
            // instead.
            if (requestInFlight) {
                return null;
            }
            Network network = ((NetworkHolder) appHolder.getValue()).getNetwork();
            conn = network == null ? (HttpURLConnection) url.openConnection() : (HttpURLConnection) network.openConnection(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            conn = null;
        } catch (IOException e2) {
            e2.printStackTrace();
            conn = null;
        }
        return conn;
    }

    /**
     * Any HTTP response, whatever its status code, counts as reachable; only an exception,
     * including the one from a null network, counts as failure.
     */
    private static boolean verifyInternet(Network network) {
        HttpURLConnection conn = null;
        try {
            try {
                conn = (HttpURLConnection) network.openConnection(new URL("http://www.google.com"));
                conn.getResponseCode();
                conn.disconnect();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                if (conn != null) {
                    conn.disconnect();
                }
                return false;
            }
        } catch (Throwable th) {
            if (conn != null) {
                conn.disconnect();
            }
            throw th;
        }
    }

    /**
     * On API 23 and later the active network counts if it has capabilities; earlier, if its
     * NetworkInfo is connected or connecting; internet reachability is not probed.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (cm.getActiveNetwork() == null || cm.getNetworkCapabilities(cm.getActiveNetwork()) == null) ? false : true;
        }
        return (cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnectedOrConnecting()) ? false : true;
    }

    /**
     * Releases both holders and unregisters their callbacks; unlike unbindProcessNetwork it leaves
     * any process binding in place.
     */
    public static void resetNetworks(Context context) {
        if (context == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        releaseAppNetwork(context);
        releaseProcessNetwork(context);
    }

    private static void releaseProcessNetwork(Context context) {
        NetworkHolder holder = (NetworkHolder) processHolder.getValue();
        holder.release((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        processHolder.postValue(holder);
    }

    private static void releaseAppNetwork(Context context) {
        NetworkHolder holder = (NetworkHolder) appHolder.getValue();
        holder.release((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        appHolder.postValue(holder);
    }

    /**
     * Mutable pair of a network and the callback keeping its system request alive, held as the
     * value of each LiveData.
     */
    public static class NetworkHolder {
        private Network network;
        private ConnectivityManager.NetworkCallback callback;

        public void store(Network network, ConnectivityManager.NetworkCallback callback) {
            this.network = network;
            this.callback = callback;
        }

        /**
         * Unregistering ends the system request for the network; an already unregistered callback
         * throws IllegalArgumentException, which is ignored.
         */
        public void release(ConnectivityManager cm) {
            try {
                if (this.callback != null) {
                    cm.unregisterNetworkCallback(this.callback);
                    this.callback = null;
                }
            } catch (IllegalArgumentException e) {
            }
            if (this.network != null) {
                this.network = null;
            }
        }

        public Network getNetwork() {
            return this.network;
        }
    }

    public static MutableLiveData getAppHolder() {
        return appHolder;
    }

    /**
     * Package-visible wrappers through which the anonymous callbacks and threads above reach the
     * private members.
     */
    static boolean isVerified(Network network) {
        return verifyInternet(network);
    }

    static MutableLiveData getProcessHolder() {
        return processHolder;
    }

    static void fetchProcessNetworkAsync(Context context, NetworkResultCallback callback) {
        fetchProcessNetwork(context, callback);
    }

    static void fetchAppNetworkAsync(Context context, NetworkResultCallback callback) {
        requestAppNetwork(context, callback);
    }

    static void setProcessNetwork(Network network, ConnectivityManager.NetworkCallback callback) {
        setProcessCallback(network, callback);
    }

    static void setAppNetwork(Network network, ConnectivityManager.NetworkCallback callback) {
        setAppCallback(network, callback);
    }

    static void setRequestInFlight(boolean flag) {
        requestInFlight = flag;
    }

    public enum NetworkType {
        TYPE_CCU,
        TYPE_INTERNET
    }
}
