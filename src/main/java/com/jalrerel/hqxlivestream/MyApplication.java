/*
 * Sets up process-wide singletons when the app starts and routes later network, authentication and
 * server-sent events into them. onCreate fills the public static fields, builds the Volley queues
 * and registers receivers and a server-sent-event listener. It then installs LiveData observers: a
 * true authentication value sends three device commands, and a true monitor-ready value starts
 * CcuUpdater. UpdateState, held in updateLiveData, keeps an update status and a downloading flag
 * that onEvent and CommandHandler change and re-post.
 */
package com.jalrerel.hqxlivestream;

import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.Configuration;

import android.app.Application;

import camera.CameraViewModel;

import com.jalrerel.hqxlivestream.CSUpdate.ScheduledTasks.DownloadCompleteReceiver;
import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;

import connection.ConnectionManager;
import events.EventManager;

import java.lang.ref.WeakReference;

import app.media.MediaManager;

import bluetooth.model.MonitorState;
import bluetooth.model.ProductModel;

import app.network.CacheManager;
import app.network.NetworkChangeReceiver;
import app.network.NetworkRouter;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.RequestQueue;

import app.sse.PropertiesViewModel;
import app.sse.SseCallbacks;
import app.sse.SseManager;

import app.storage.JobManager;

import app.updater.CcuUpdater;

import connection.ConnectionWatcher;
import com.android.volley.Request;

/**
 * Implements SseCallbacks so onEvent receives server-sent events, and Configuration.Provider so
 * WorkManager takes its settings from getWorkManagerConfiguration.
 */
public class MyApplication extends Application implements SseCallbacks, Configuration.Provider {
    /**
     * These static fields stay null until onCreate assigns them, so code reading them earlier sees
     * null.
     */
    public static ConnectionManager connectionManager = null;
    public static EventManager eventManager = null;
    public static CommandHandler commandHandler = null;
    /**
     * deviceQueue is set in onCreate, and internetQueue only once an internet-capable network is
     * seen; resetQueues reassigns both.
     */
    private static RequestQueue deviceQueue = null;
    private static RequestQueue internetQueue = null;
    /**
     * Starts with an UpdateState instance. Every reader calls into getValue() without a null
     * check.
     */
    public static final MutableLiveData<UpdateState> updateLiveData = new MutableLiveData<>(new UpdateState());
    public static boolean ready = false;
    public static MediaManager mediaManager = new MediaManager();
    public static JobManager jobManager = null;
    public static app.storage.MediaManager mediaDatabase = null;
    public NetworkChangeReceiver wifiReceiver = null;
    public DownloadCompleteReceiver downloadReceiver = null;

    /**
     * observeForever has no lifecycle owner and nothing here removes these observers, so they run
     * for the life of the process. Each observer also receives its LiveData's current value at
     * once if one is already held.
     */
    private void registerObservers() {
        AuthCommand.authenticated.observeForever(value -> sendInitialCommands((Boolean) value));
        MonitorState.Companion.getReady().observeForever(value -> startMediaScan((Boolean) value));
    }

    /**
     * Runs on every true value, so each re-authentication sends the three commands again; the
     * value must be non-null because the if unboxes it.
     */
    private void sendInitialCommands(Boolean bool) {
        if (bool) {
            new AuthCommand(this).sendCommand("InfoCommand", Request.Method.PUT, null);
            new AuthCommand(this).sendCommand("CS65xInfoCommand", Request.Method.PUT, null);
            new AuthCommand(this).sendCommand("CamerasCommand", Request.Method.GET, null);
        }
    }

    private void startMediaScan(Boolean bool) {
        if (bool) {
            CcuUpdater.startUpdate(getBaseContext());
        }
    }

    /**
     * Only a network whose capabilities include NET_CAPABILITY_INTERNET replaces internetQueue and
     * notifies ConnectionWatcher. When getNetworkCapabilities returns null, as it does for a
     * network the system no longer knows, the previous queue stays in place.
     */
    private void onNetworkAvailable(NetworkRouter.NetworkHolder networkHolder) {
        NetworkCapabilities networkCapabilities = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkCapabilities(networkHolder.getNetwork());
        if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            internetQueue = CacheManager.getConnectivityQueue(this);
            ConnectionWatcher.onNetworkConnected(this);
        }
    }

    public static void resetQueues(Context context) {
        deviceQueue = CacheManager.resetDefaultQueue(context);
        internetQueue = CacheManager.resetConnectivityQueue(context);
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setMinimumLoggingLevel(Log.INFO).build();
    }

    /**
     * Acts only when both "event" and "data" are present, the event name contains "update", and
     * data parses as JSON with an integer state of 3. It then makes the same two updates as
     * CommandHandler message 3. Example: data {"state":3} records the monitor model and sets
     * downloading, {"state":2} is only logged, and malformed JSON or a missing state is printed
     * and ignored.
     */
    @Override
    public void onEvent(Bundle bundle) {
        String string = bundle.getString("event");
        String string2 = bundle.getString("data");
        if (string != null) {
            if (string2 != null) {
                if (string.contains("update")) {
                    try {
                        Log.i("MyApplication", string2);
                        if (new JSONObject(string2).getInt("state") == 3) {
                            // Each setter posts updateLiveData separately; postValue calls made
                            // before the main thread runs are merged, so observers may see one
                            // change or two.
                            UpdateState.setUpdateStatus(updateLiveData.getValue(), MonitorState.Companion.getModel());
                            UpdateState.setDownloading(updateLiveData.getValue(), true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Observers go in last, after the queues and receivers exist, because observeForever delivers
     * any value the LiveData already holds straight away.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        NetworkRouter.prefetchNetwork(this);
        NetworkRouter.getAppHolder().observeForever(value -> onNetworkAvailable((NetworkRouter.NetworkHolder) value));
        createNotificationChannel();
        mediaDatabase = app.storage.MediaManager.getInstance(this);
        jobManager = JobManager.getInstance(this);
        eventManager = new EventManager();
        // eventManager must exist before the ConnectionManager that receives it.
        connectionManager = new ConnectionManager(eventManager, this);
        connectionManager.start();
        // The implicit Handler() constructor binds to the calling thread's looper, which is the
        // main thread here, so handleMessage runs on the main thread.
        commandHandler = new CommandHandler(this);
        deviceQueue = CacheManager.getDefaultQueue(this);
        SseManager.addListener(this);
        // Default VM policy with no checks enabled
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        this.wifiReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(this.wifiReceiver, intentFilter);
        this.downloadReceiver = new DownloadCompleteReceiver();
        final IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(this.downloadReceiver, intentFilter2);
        registerObservers();
    }

    public static RequestQueue getInternetQueue() {
        return internetQueue;
    }

    public static RequestQueue getDeviceQueue() {
        return deviceQueue;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    /**
     * NotificationChannel exists from API 26, so older versions skip this. Creating a channel
     * whose id "888" already exists only updates its name and description.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("888", "HQxLiveChannel", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("HQxLiveChannelDesc");
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /**
     * Mutable holder shared through updateLiveData. The mutators change fields in place and then
     * re-post whatever the LiveData holds, which is this instance for every shown caller, since
     * each passes updateLiveData.getValue(). The view-model fields stay null until the bind
     * methods run.
     */
    public static class UpdateState {
        private ProductModel updateStatus = null;
        private boolean downloading = false;
        private CameraViewModel cameraViewModel = null;
        private PropertiesViewModel streamViewModel = null;

        /**
         * Requires bindCameraViewModel to have run first, since getCameraViewModel returns null
         * before that; isCameraStreaming has the same precondition.
         */
        public boolean isCameraConnected() {
            return getCameraViewModel().isConnected();
        }

        public boolean isCameraStreaming() {
            return getCameraViewModel().isStreaming();
        }

        public CameraViewModel getCameraViewModel() {
            return this.cameraViewModel;
        }

        private void applyDownloading(boolean z) {
            this.downloading = z;
            postUpdate();
        }

        private void applyUpdateStatus(ProductModel productModel) {
            this.updateStatus = productModel;
            postUpdate();
        }

        private void clearUpdateState() {
            this.updateStatus = null;
            this.downloading = false;
            postUpdate();
        }

        private void postUpdate() {
            MyApplication.updateLiveData.postValue(MyApplication.updateLiveData.getValue());
        }

        static void resetUpdate(UpdateState updateState) {
            updateState.clearUpdateState();
        }

        static void setDownloading(UpdateState updateState, boolean z) {
            updateState.applyDownloading(z);
        }

        static void setUpdateStatus(UpdateState updateState, ProductModel productModel) {
            updateState.applyUpdateStatus(productModel);
        }

        public ProductModel getUpdateStatus() {
            return this.updateStatus;
        }

        public PropertiesViewModel getStreamViewModel() {
            return this.streamViewModel;
        }

        public boolean isDownloading() {
            return this.downloading;
        }

        /**
         * A ViewModelProvider scoped to the activity returns the same CameraViewModel for that
         * activity on repeat calls; each bind replaces the stored reference.
         */
        void bindCameraViewModel(BaseActivity baseActivity) {
            this.cameraViewModel = (CameraViewModel) new ViewModelProvider(baseActivity).get(CameraViewModel.class);
        }

        void bindStreamViewModel(BaseActivity baseActivity) {
            this.streamViewModel = (PropertiesViewModel) new ViewModelProvider(baseActivity).get(PropertiesViewModel.class);
        }
    }

    /**
     * Dispatches on message.what. 0 authenticates and then refreshes the network and queues; 1
     * starts the server-sent-event stream; 2 clears the update state and then does the same
     * refresh; 3 records the monitor model and marks downloading. Any other code does nothing.
     */
    public static class CommandHandler extends Handler {
        /**
         * Weakly held, but the context passed in onCreate is the Application, which lives as long
         * as the process. The cast in message 1 relies on that context being this MyApplication.
         */
        private WeakReference<Context> contextRef;

        CommandHandler(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message message) {
            int i = message.what;
            if (i != 0) {
                if (i != 1) {
                    if (i != 2) {
                        if (i == 3) {
                            UpdateState.setUpdateStatus(updateLiveData.getValue(), MonitorState.Companion.getModel());
                            UpdateState.setDownloading(updateLiveData.getValue(), true);
                        }
                    } else {
                        UpdateState.resetUpdate(MyApplication.updateLiveData.getValue());
                        NetworkRouter.prefetchNetwork(this.contextRef.get());
                        MyApplication.resetQueues(this.contextRef.get());
                    }
                } else {
                    // The stream URL is built from AuthCommand.getHost() and the /api/v5/csx_sse
                    // path over plain http, and the connection comes from NetworkRouter.
                    SseManager.start(NetworkRouter.openUrlConnection(this.contextRef.get(), "http://" + AuthCommand.getHost() + "/api/v5/csx_sse"));
                    // start drops the listeners added before it, this application's too.
                    SseManager.addListener((SseCallbacks) this.contextRef.get());
                }
            } else {
                new AuthCommand(this.contextRef.get()).authenticate();
                NetworkRouter.prefetchNetwork(this.contextRef.get());
                MyApplication.resetQueues(this.contextRef.get());
            }
        }
    }
}
