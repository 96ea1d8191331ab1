/*
 * Runs the main fullscreen screen. It places the livestream, on-screen-display and native camera
 * fragments in their containers, swaps control fragments and quick access trays, and moves between
 * the connection splash, the connecting animation and live view. Input comes from LiveData
 * observers registered in initViewModels and from three Handler subclasses exposed through public
 * static fields and driven by numbered messages. Server-sent events arrive through onEvent, are
 * moved onto the main looper and are fanned out to the log, OSD and livestream consumers.
 * Fragments are found by string tags, so the tag used when a fragment is added must match the tags
 * used to look it up.
 */
package com.jalrerel.hqxlivestream;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import app.ble.BleMonitor;
import capabilities.Capabilities;
import connection.ConnectionViewModel;
import app.control.AssociatedDeviceFragment;
import app.control.Cancelable;
import app.control.CameraControlFragment;
import app.control.ControlCallbacks;
import app.control.ControlListener;
import control.ControlViewModel;
import app.control.FocusAwareFragment;
import app.control.MainControlFragment;
import app.control.PttControlFragment;
import app.control.QuickAccessFragment;
import app.control.VideoControlFragment;
import livestream.LivestreamFragment;
import livestream.LivestreamViewModel;
import ui.LogViewModel;
import app.media.AppPreferences;
import app.media.MediaManager;
import app.network.NetworkChangeReceiver;
import app.network.NetworkRouter;
import app.recording.RecordingController;
import app.sse.SseCallbacks;
import app.sse.SseManager;
import app.updater.FileUploader;
import app.updater.UpdateDownloader;

import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;
import com.jalrerel.hqxlivestream.connectionScreen.AnimationConnectionFragment;
import com.jalrerel.hqxlivestream.connectionScreen.SplashConnectionFragment;
import com.jalrerel.hqxlivestream.customView.DrawingOptionsView;
import com.jalrerel.hqxlivestream.gallery.GalleryActivity;
import com.jalrerel.hqxlivestream.remoteControl.ReelControlActivity;
import com.jalrerel.hqxlivestream.settings.CollapsibleSettingsActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import com.android.volley.Request;

public class FullscreenActivity extends BaseActivity implements ControlCallbacks, ControlListener, SseCallbacks {
    /**
     * These static fields are replaced on every onCreate by initHandlers, so senders reach the
     * most recently created activity. Each handler holds that activity only through a
     * WeakReference.
     */
    public static WifiHandler wifiHandler;
    public static SseHandler sseHandler;
    public static OsdHandler osdHandler;
    public static JSONObject pendingJson;

    /**
     * Public because SseHandler reads its visibility. It is driven by
     * stateViewModel.connectionVisibility through setControlVisibility, and directly by
     * showCameraMode.
     */
    public FrameLayout connectionLayout;
    public boolean paused = false;
    /**
     * An inner instance, so it can reach this activity's views and view models. It is built before
     * onCreate binds the views, so its touch methods need bindViews to have run first.
     */
    private final FullscreenActivity.ImmersiveModeController immersiveController = new FullscreenActivity.ImmersiveModeController();
    private RelativeLayout touchLayout;
    private LinearLayout controlLayout;
    private LinearLayout controlContainerLayout;
    private LinearLayout rightQuickAccessTray;
    private LinearLayout leftQuickAccessTray;
    private LinearLayout bottomQuickAccessTray;
    private ConnectionViewModel stateViewModel;
    private ControlViewModel controlViewModel;
    private LogViewModel logViewModel;
    private LivestreamViewModel livestreamViewModel;
    private OsdFragment.OsdViewModel osdViewModel;
    private com.jalrerel.hqxlivestream.connectionScreen.ConnectionViewModel connectionViewModel;
    /**
     * Set from MagicConnector.Companion.isEnabled() when the activity is constructed. It is
     * cleared when authentication succeeds or right after a magic connection starts, so the
     * fallback starts at most once per activity instance.
     */
    private boolean magicPending = MagicConnector.Companion.isEnabled();
    private DrawingOptionsView drawingOptionView;

    /**
     * A single method reference handed to every control fragment, so a focus change inside any of
     * them re-runs onWindowFocusChanged and restores immersive mode.
     */
    private final View.OnFocusChangeListener focusChangeListener = this::onFocusChanged;

    /**
     * Legacy mode blocks the gallery and shows the guided access dialog instead. The same gate
     * guards settings and the remote control screen.
     */
    private void openGalleryIfAllowed() {
        if (!AppPreferences.isLegacyMode(this)) {
            openGallery();
        } else {
            DialogUtils.showGuidedAccessDialog(this.getFragmentActivity());
        }
    }

    private void openSettingsIfAllowed() {
        if (!AppPreferences.isLegacyMode(this.getActivityContext())) {
            Intent intent = new Intent(this.getFragmentActivity(), CollapsibleSettingsActivity.class);
            startActivity(intent);
        } else {
            DialogUtils.showGuidedAccessDialog(this.getFragmentActivity());
        }
    }

    /**
     * Removes the given fragment synchronously. commitNow throws once state has been saved; that
     * exception is caught and printed so a late removal does not crash the activity.
     */
    private void replaceFragment(Fragment fragment) {
        try {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment).commitNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread because onEvent posts here. An event missing either key is dropped
     * before it is logged. A complete event is delivered in a fixed order: log view model, OSD
     * fragment, non-recordable OSD fragment, livestream fragment, livestream view model, then the
     * application-wide stream view model. Any fragment whose tag is not attached is skipped.
     */
    private void dispatchEvent(Bundle bundle) {
        final String event = bundle.getString("event");
        final String data = bundle.getString("data");

        if (event == null || data == null) {
            return;
        }

        logViewModel.onEvent(bundle);

        FragmentManager fm = getSupportFragmentManager();

        OsdFragment osdFragment = (OsdFragment) fm.findFragmentByTag("OSDFragment");
        if (osdFragment != null) {
            osdFragment.showIfEnabled();
            osdFragment.dispatchMessage(event, data);
        }

        NonRecordableOsdFragment nonRecordable = (NonRecordableOsdFragment) fm.findFragmentByTag("NonRecordableOSDFragment");
        if (nonRecordable != null) {
            nonRecordable.showOsdIfEnabled();
            nonRecordable.onMessage(event, data);
        }

        LivestreamFragment livestreamFragment = (LivestreamFragment) fm.findFragmentByTag("LivestreamFragment");
        if (livestreamFragment != null) {
            livestreamFragment.handlePropertyEvent(event, data);
        }

        if (livestreamViewModel != null) {
            livestreamViewModel.onMessage(event, data);
        }

        // Either updateLiveData's value or its stream view model can be null here. The
        // NullPointerException is caught, so the consumers above have already received the event
        // and dispatch does not crash.
        try {
            MyApplication.updateLiveData.getValue().getStreamViewModel().handleEvent(event, data);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    private void promptWifiSelection(boolean shouldDismiss) {
        BleMonitor cameraDevice = connectionViewModel.getDeviceSelection().getValue();
        if (cameraDevice == null) {
            return;
        }
        // Compares against the unquoted SSID returned by getCurrentSsid. On a match a fresh
        // NetworkChangeReceiver is used only to signal that the network is ready.
        if (getCurrentSsid().equals(cameraDevice.getSsid())) {
            // We are already at the correct SSID
            NetworkChangeReceiver nc = new NetworkChangeReceiver();
            nc.notifyNetworkReady();
        } else {
            Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(R.string.select_wifi_from_settings, cameraDevice.getSsid()),
                            Toast.LENGTH_LONG)
                    .show();
            Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
            // The picker is started from the application context rather than from the activity,
            // and a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplication().startActivity(intent);
        }
    }

    /**
     * Removes whichever connection screen fragment was last recorded in connectionFragmentTag,
     * then hides the connection layout. The removal is posted to a Handler on the calling thread's
     * looper, so it runs on a later pass rather than inside this call. The visibility change goes
     * through postValue and reaches setControlVisibility on the main thread.
     */
    private void showPendingFragment() {
        final String strFragment = stateViewModel.connectionFragmentTag.getValue();
        if (strFragment != null) {
            final Fragment fragment = getSupportFragmentManager().findFragmentByTag(strFragment);
            if (fragment != null) {
                new Handler().post(() -> replaceFragment(fragment));
            }
        }
        // Posted even when no tag or fragment was found, so the connection layout ends up hidden
        // in every case.
        stateViewModel.connectionVisibility.postValue(View.INVISIBLE);
    }

    /**
     * Replaces whatever is in control_layout. commitAllowingStateLoss lets this succeed when the
     * observer fires after state has been saved, but the change is then lost if the activity is
     * restored.
     */
    private void showCameraControl(Bundle args) {
        final CameraControlFragment cameraControl = new CameraControlFragment();
        cameraControl.setArguments(args);
        cameraControl.setFocusListener(this.focusChangeListener);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.control_layout, cameraControl, "CameraControlFragment")
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .commitAllowingStateLoss();
    }

    /**
     * The focus listener and arguments are set only when args is non-null, and
     * onControlFragmentChanged passes null. This uses plain commit, which throws if called after
     * state has been saved.
     */
    private void showPTalkControl(Bundle args) {
        final PttControlFragment pttControl = new PttControlFragment();
        if (args != null) {
            pttControl.setFocusListener(this.focusChangeListener);
            pttControl.setArguments(args);
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.control_layout, pttControl, "PTalkControlFragment")
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .commit();
    }

    /**
     * Empties control_layout with a blank Fragment. It then adds the left and right trays only
     * when their tags are absent, so repeated calls do not stack duplicates.
     * executePendingTransactions runs the queued commits at once, so the touch setup that follows
     * can find the trays by tag.
     */
    private void showQuickAccessTrays() {
        // Used to clear the frame container
        var fragment = new Fragment();
        var fm = getSupportFragmentManager();
        fm.beginTransaction()
                .replace(R.id.control_layout, fragment)
                .commit();
        try {
            if (fm.findFragmentByTag("QuickAccessFragment_left") == null) {
                fm.beginTransaction()
                        .replace(
                                R.id.left_quick_access_tray,
                                QuickAccessFragment.Factory.create(
                                        controlViewModel,
                                        stateViewModel,
                                        QuickAccessFragment.Orientation.ORIENTATION_LEFT),
                                "QuickAccessFragment_left")
                        .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                        .commitAllowingStateLoss();
            }
            if (fm.findFragmentByTag("QuickAccessFragment_right") == null) {
                fm.beginTransaction()
                        .replace(
                                R.id.right_quick_access_tray,
                                QuickAccessFragment.Factory.create(
                                        controlViewModel,
                                        stateViewModel,
                                        QuickAccessFragment.Orientation.ORIENTATION_RIGHT),
                                "QuickAccessFragment_right")
                        .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                        .commitAllowingStateLoss();
            }
            fm.findFragmentByTag("QuickAccessFragment_bottom");
            fm.executePendingTransactions();

            // Reapplies touch handling. In hide-UI mode this also shows the trays and schedules
            // their auto-hide.
            immersiveController.applyTouchListenerOnUi(this.getActivityContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Video controls appear only while a recording is running; otherwise the control state is
     * reset instead.
     */
    private void showVideoControl() {
        if (RecordingController.getInstance(this).isRecording()) {
            final FocusAwareFragment videoControl = new VideoControlFragment();
            videoControl.setFocusListener(this.focusChangeListener);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.control_layout, videoControl, "VideoControlFragment")
                    .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                    .commit();
        } else {
            controlViewModel.resetControls();
        }
    }

    /**
     * Looks up the active control fragment by its tag and cancels it if it implements Cancelable.
     * A missing fragment gives null, which passes the cast and is skipped. A fragment of another
     * type throws ClassCastException, which is logged as needing no cancellation.
     */
    private void cancelControlFragment() {
        final String fragmentTag = controlViewModel.getActiveFragment().getValue().getTag();
        Cancelable fragment;
        try {
            fragment = (Cancelable) getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (fragment != null) {
                fragment.cancel();
            }
        } catch (ClassCastException cce) {
            Log.i("FullscreenActivity", "Unable to cast to cancellable control fragment. No cancellation necessary.");
        }
    }

    /**
     * Returns the SSID without its surrounding quotes, so a quoted "MyCam" becomes MyCam. When the
     * WifiManager is missing or Wi-Fi is off, it returns an empty string without querying
     * connection info.
     */
    private String getCurrentSsid() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null && wifi.isWifiEnabled()) {
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            return wifiInfo.getSSID().replace("\"", "");
        }
        return "";
    }

    /**
     * Makes the connection layout visible and installs the connecting animation once; if a
     * fragment with that tag already exists, it returns before any transaction.
     * commitNowAllowingStateLoss attaches it synchronously. The tag is stored so
     * showPendingFragment can remove it later.
     */
    private void showAnimationConnection() {
        stateViewModel.connectionVisibility.postValue(View.VISIBLE);
        FragmentManager fM = getSupportFragmentManager();
        final String strConnectingAnimation = AnimationConnectionFragment.TAG;

        if (fM.findFragmentByTag(strConnectingAnimation) != null) {
            return;
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.connection_layout, AnimationConnectionFragment.newInstance(connectionViewModel),
                        strConnectingAnimation)
                .commitNowAllowingStateLoss();
        stateViewModel.connectionFragmentTag.setValue(strConnectingAnimation);
    }

    /**
     * Unlike the animation, the splash has no duplicate check and is replaced on every call. After
     * 3000 ms the single-thread executor hops back to the UI thread to retry removal. shutdown
     * only refuses new tasks, and under the default ScheduledThreadPoolExecutor policy a delayed
     * task already scheduled still runs.
     */
    private void showSplashConnection() {
        stateViewModel.connectionVisibility.postValue(View.VISIBLE);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.connection_layout, SplashConnectionFragment.newInstance(stateViewModel),
                        SplashConnectionFragment.TAG)
                .commitNowAllowingStateLoss();
        stateViewModel.connectionFragmentTag.setValue(SplashConnectionFragment.TAG);
        final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        executor.schedule(() -> runOnUiThread(this::retryPendingFragment), 3000, TimeUnit.MILLISECONDS);
        executor.shutdown();
    }

    /**
     * Each call replaces the static handlers with new ones that point at this instance.
     */
    private void initHandlers() {
        wifiHandler = new WifiHandler(this);
        sseHandler = new SseHandler(this);
        osdHandler = new OsdHandler(this);
    }

    /**
     * Must run after setContentView and before initViewModels, because the observers registered
     * there act on connectionLayout and controlLayout as soon as they fire.
     */
    private void bindViews() {
        connectionLayout = findViewById(R.id.connection_layout);
        touchLayout = findViewById(R.id.touch_layout);
        controlContainerLayout = findViewById(R.id.control_container_layout);
        controlLayout = findViewById(R.id.control_layout);
        rightQuickAccessTray = findViewById(R.id.right_quick_access_tray);
        leftQuickAccessTray = findViewById(R.id.left_quick_access_tray);
        bottomQuickAccessTray = findViewById(R.id.bottom_quick_access_tray);
        drawingOptionView = findViewById(R.id.drawing_optionView);
    }

    /**
     * Asks for all nine permissions in one prompt with request code 1. The request is
     * asynchronous, so the returned value reflects storage capability before the user answers.
     * onResume calls mediaManager.init again whatever this returns.
     */
    private boolean requestPermissions() {
        String[] permSet = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
        };
        ActivityCompat.requestPermissions(this, permSet, 1);
        return !Capabilities.Companion.isStorageMissing(getFragmentActivity());
    }

    /**
     * After the splash delay, the pending fragment is removed only when the connection screen
     * preference is set. Otherwise the splash stays until showPendingFragment runs another way,
     * for example on connection state 4.
     */
    private void retryPendingFragment() {
        if (AppPreferences.isConnectionScreenShown(this)) {
            showPendingFragment();
        }
    }

    /**
     * Observer for stateViewModel.connectionState. States 0, 3 and 5 hide the control layout; 0
     * also shows the splash and 3 shows the connecting animation. State 4 shows the controls and
     * removes the connection screen. Any other value changes nothing.
     */
    private void onConnectionStateChanged(Integer state) {
        switch (state) {
            case 0:
                this.setControlLayoutVisible(false);
                this.showSplashConnection();
                break;
            case 5:
                this.setControlLayoutVisible(false);
                break;
            case 3:
                this.setControlLayoutVisible(false);
                this.showAnimationConnection();
                break;
            case 4:
                this.setControlLayoutVisible(true);
                this.showPendingFragment();
                break;
        }
    }

    /**
     * Observer for the active control fragment. Tags other than the four listed are ignored,
     * leaving control_layout as it was. The camera and PTalk fragments are always created without
     * arguments on this path.
     */
    private void onControlFragmentChanged(ControlViewModel.ActiveFragmentInfo fragmentInfo) {
        switch (fragmentInfo.getTag()) {
            case "CameraControlFragment":
                this.showCameraControl(null);
                break;
            case "QuickAccessFragment":
                this.showQuickAccessTrays();
                break;
            case "PTalkControlFragment":
                this.showPTalkControl(null);
                break;
            case "VideoControlFragment":
                this.showVideoControl();
                break;
        }
    }

    /**
     * Observer for AuthCommand.authenticated. True sets connection state 4, which in turn shows
     * the controls and removes the connection screen. False ends any recording playback, and
     * starts the magic connector if it is still pending.
     */
    private void onLivestreamStateChanged(Boolean state) {
        if (state) {
            stateViewModel.connectionState.setValue(4);
            magicPending = false;
        } else if (!state) {
            final Integer iConnectionState = stateViewModel.connectionState.getValue();
            if (iConnectionState == 4) {
                LivestreamFragment livestream = (LivestreamFragment) getSupportFragmentManager().findFragmentByTag("LivestreamFragment");
                if (livestream != null) {
                    // Reconnects only when state is 4 and the livestream fragment is still
                    // attached, so losing authentication during live view starts a new connection
                    // attempt.
                    stateViewModel.connect();
                }
            }
            if (RecordingController.getInstance(this).isRecording()) {
                RecordingController.getInstance(this).onPlaybackFinished();
                controlViewModel.resetControls();
            }
            if (magicPending) {
                Log.i("FullscreenActivity", "Start trying magic");
                MagicConnector magicConnector = new MagicConnector(this);
                magicConnector.startMagic(connectionViewModel);
                // Cleared right after starting, so later false values do not launch a second
                // connector.
                magicPending = false;
            }
        }
    }

    /**
     * Opens the remote control screen with widget id -1, input disabled, and the OSD view model's
     * tag as its text. In legacy mode the guided access dialog appears instead.
     */
    @Override
    public void onHideControls() {
        if (!AppPreferences.isLegacyMode(this.getActivityContext())) {
            Intent intent = new Intent(this.getFragmentActivity(), ReelControlActivity.class);
            intent.putExtra("widget_id", -1);
            intent.putExtra("accepts_input", false);
            intent.putExtra("text", osdViewModel.getTag());
            startActivity(intent);
        } else {
            DialogUtils.showGuidedAccessDialog(this.getFragmentActivity());
        }
    }

    /**
     * Called on configuration changes and on resume. Each fragment refresh has its own try block,
     * so a failure in one still lets the others and the tray repositioning run. Fragments that are
     * not attached are skipped.
     */
    public void refreshLayoutForOrientation() {
        try {
            NativeCameraFragment nativeCameraFragment = (NativeCameraFragment) getSupportFragmentManager().findFragmentByTag("NativeCameraFragment");
            if (nativeCameraFragment != null) {
                nativeCameraFragment.showInContainer();
            }
        } catch (Exception e) {
            // Ignore this exception
        }

        try {
            OsdFragment osdFragment = (OsdFragment) getSupportFragmentManager().findFragmentByTag("OSDFragment");
            if (osdFragment != null) {
                osdFragment.refreshViews();
            }
        } catch (IllegalArgumentException e) {
            // Ignore this exception
        }

        try {
            NonRecordableOsdFragment nonRecOsd = (NonRecordableOsdFragment) getSupportFragmentManager().findFragmentByTag("NonRecordableOSDFragment");
            if (nonRecOsd != null) {
                nonRecOsd.refreshRightView();
            }
        } catch (IllegalStateException e) {
            // Ignore this
        }

        try {
            QuickAccessFragment l = (QuickAccessFragment) getSupportFragmentManager().findFragmentByTag("QuickAccessFragment_left");
            if (l != null) {
                l.showMainIfNeeded();
            }
        } catch (IllegalStateException e) {
            // Ignore this
        }
        try {
            QuickAccessFragment r = (QuickAccessFragment) getSupportFragmentManager().findFragmentByTag("QuickAccessFragment_right");
            if (r != null) {
                r.showMainIfNeeded();
            }
        } catch (IllegalStateException e) {
            // Ignore this
        }
        try {
            QuickAccessFragment b = (QuickAccessFragment) getSupportFragmentManager().findFragmentByTag("QuickAccessFragment_bottom");
            if (b != null) {
                b.showMainIfNeeded();
            }
        } catch (IllegalStateException e) {
            // Ignore this
        }


        // Each orientation first removes the other orientation's rules, because the layout params
        // keep rules from earlier calls. In landscape the side trays sit beside the left and right
        // control containers and the bottom tray pins to the parent bottom. In portrait the side
        // trays pin to the parent edges and the bottom tray sits above control_container_layout.
        try {
            // Position the quick access trays for the current orientation
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leftQuickAccessTray.getLayoutParams();
            RelativeLayout.LayoutParams paramsR = (RelativeLayout.LayoutParams) rightQuickAccessTray.getLayoutParams();
            RelativeLayout.LayoutParams paramsB = (RelativeLayout.LayoutParams) bottomQuickAccessTray.getLayoutParams();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                paramsB.removeRule(RelativeLayout.ABOVE);
                params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                paramsR.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.left_control_container_layout);
                paramsR.addRule(RelativeLayout.LEFT_OF, R.id.right_control_container_layout);
                paramsB.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            } else {
                paramsB.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.removeRule(RelativeLayout.RIGHT_OF);
                paramsR.removeRule(RelativeLayout.LEFT_OF);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
                paramsR.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                paramsB.addRule(RelativeLayout.ABOVE, R.id.control_container_layout);
            }

            // Touch handling is reapplied after the trays move, which also re-shows them in
            // hide-UI mode.
            immersiveController.applyTouchListenerOnUi(this.getActivityContext());
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * INVISIBLE rather than GONE keeps control_layout's space reserved, so surrounding views do
     * not shift when the controls toggle.
     */
    public void setControlLayoutVisible(boolean visible) {
        if (visible) {
            controlLayout.setVisibility(View.VISIBLE);
        } else {
            controlLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing while recording. Each mode checks the fragment manager first, so asking for the
     * mode already on screen changes nothing.
     */
    public void showCameraMode(String mode) {
        // Do not show a camera when recording
        if (!RecordingController.getInstance(this).isRecording()) {
            switch (mode) {
                case "Livestream": {
                    LivestreamFragment livestreamFragment = (LivestreamFragment) getSupportFragmentManager().findFragmentByTag("LivestreamFragment");
                    OsdFragment osdFragment = (OsdFragment) getSupportFragmentManager().findFragmentByTag("OSDFragment");
                    OsdDrawingFragment osdDrawingFragment = (OsdDrawingFragment) getSupportFragmentManager().findFragmentByTag("OSDDrawingFragment");
                    NonRecordableOsdFragment nonRecOsdFragment = (NonRecordableOsdFragment) getSupportFragmentManager().findFragmentByTag("NonRecordableOSDFragment");
                    // The livestream setup runs only when no LivestreamFragment exists, and each
                    // OSD layer is then added only if absent. commitNow attaches the livestream
                    // fragment before connect() is called, and lets later tag lookups find every
                    // layer.
                    if (livestreamFragment == null) {
                        if (connectionLayout != null) {
                            connectionLayout.setVisibility(View.VISIBLE);
                        }
                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container_layout, LivestreamFragment.newInstance(stateViewModel, livestreamViewModel),
                                        "LivestreamFragment")
                                .commitNow();
                        stateViewModel.connect();
                        if (osdFragment == null) {
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.osd_container, OsdFragment.newInstance(), "OSDFragment")
                                    .commitNow();
                        }
                        if (osdDrawingFragment == null) {
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.osd_drawing_container, OsdDrawingFragment.newInstance(), "OSDDrawingFragment")
                                    .commitNow();
                        }
                        if (nonRecOsdFragment == null) {
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(
                                            R.id.nonrecording_osd_container,
                                            NonRecordableOsdFragment.Companion.create(stateViewModel),
                                            "NonRecordableOSDFragment")
                                    .commitNow();
                        }
                    }
                    break;
                }
                case "CameraFront": {
                    NativeCameraFragment frontCameraFragment = (NativeCameraFragment) getSupportFragmentManager().findFragmentByTag("NativeCameraFragment");
                    // Stops here when a native camera fragment already uses the front camera.
                    if (frontCameraFragment != null && frontCameraFragment.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        break;
                    }
                    // Only the OSD text layer is removed before the native camera takes over
                    // container_layout; the drawing and non-recordable layers stay.
                    OsdFragment osdFragment = (OsdFragment) getSupportFragmentManager().findFragmentByTag("OSDFragment");
                    if (osdFragment != null) {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .remove(osdFragment).commitNow();
                    }

                    // Dereferences connectionLayout directly, relying on bindViews having set it.
                    connectionLayout.setVisibility(View.INVISIBLE);

                    NativeCameraFragment fragment = NativeCameraFragment.newInstance(Camera.CameraInfo.CAMERA_FACING_BACK);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container_layout, fragment, "NativeCameraFragment")
                            .commitNow();

                    fragment.switchCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
                    break;
                }
                case "CameraBack": {
                    NativeCameraFragment backCameraFragment = (NativeCameraFragment) getSupportFragmentManager().findFragmentByTag("NativeCameraFragment");
                    // The same guard as the front case, for a back camera that is already showing.
                    if (backCameraFragment != null && backCameraFragment.getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        break;
                    }
                    OsdFragment osdFragment = (OsdFragment) getSupportFragmentManager().findFragmentByTag("OSDFragment");
                    if (osdFragment != null) {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .remove(osdFragment).commitNow();
                    }

                    connectionLayout.setVisibility(View.INVISIBLE);

                    NativeCameraFragment fragment = NativeCameraFragment.newInstance(Camera.CameraInfo.CAMERA_FACING_BACK);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container_layout, fragment, "NativeCameraFragment")
                            .commitNow();

                    fragment.switchCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
                    break;
                }
            }
        }
    }

    /**
     * overridePendingTransition applies the slide animation pair to this one transition because it
     * is called right after startActivity.
     */
    public void openGallery() {
        Intent intent = new Intent(this, GalleryActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Forwards the text to the OSD layer; nothing happens when that fragment is not attached.
     */
    @Override
    public void setUserText(String usertext) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) return;

        OsdFragment osdFragment = (OsdFragment) fm.findFragmentByTag("OSDFragment");
        if (osdFragment != null) {
            osdFragment.setUserText(usertext);
        }
    }

    /**
     * Uses the same lookup as setUserText and passes this activity as the context.
     */
    @Override
    public void attachTextViewIfNeeded(boolean attach) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) return;

        OsdFragment osdFragment = (OsdFragment) fm.findFragmentByTag("OSDFragment");
        if (osdFragment != null) {
            osdFragment.attachTextViewIfNeeded(this, attach);
        }
    }

    /**
     * Restarts the auto-hide timer for each tray that is attached, using the control view model to
     * track state.
     */
    public void reattachQuickAccess() {
        QuickAccessFragment l = (QuickAccessFragment) getSupportFragmentManager().findFragmentByTag("QuickAccessFragment_left");
        if (l != null) {
            UiHiderTimer.Companion.scheduleHide(this.getActivityContext(), controlViewModel, l);
        }
        QuickAccessFragment r = (QuickAccessFragment) getSupportFragmentManager().findFragmentByTag("QuickAccessFragment_right");
        if (r != null) {
            UiHiderTimer.Companion.scheduleHide(this.getActivityContext(), controlViewModel, r);
        }
        QuickAccessFragment b = (QuickAccessFragment) getSupportFragmentManager().findFragmentByTag("QuickAccessFragment_bottom");
        if (b != null) {
            UiHiderTimer.Companion.scheduleHide(this.getActivityContext(), controlViewModel, b);
        }
    }

    /**
     * Acts only when the active control fragment tag is QuickAccessFragment, then marks each
     * attached tray visible for fullscreen. In hide-UI mode this is called on every touch down.
     */
    public void showQuickAccessForFullscreen() {
        String currentFragment = controlViewModel.getActiveFragment().getValue().getTag();
        if (!currentFragment.equals("QuickAccessFragment")) {
            return;
        }

        QuickAccessFragment qaLeft = (QuickAccessFragment) getSupportFragmentManager().findFragmentByTag("QuickAccessFragment_left");
        if (qaLeft != null) {
            qaLeft.setVisibilityForFullscreen(true);
        }

        QuickAccessFragment qaRight = (QuickAccessFragment) getSupportFragmentManager().findFragmentByTag("QuickAccessFragment_right");
        if (qaRight != null) {
            qaRight.setVisibilityForFullscreen(true);
        }

        QuickAccessFragment qaBottom = (QuickAccessFragment) getSupportFragmentManager().findFragmentByTag("QuickAccessFragment_bottom");
        if (qaBottom != null) {
            qaBottom.setVisibilityForFullscreen(true);
        }
    }


    /**
     * Handles only request code 1 with RESULT_OK. The ResultJob path is matched by file to a job
     * in the media job store and that job is started. The waiting flag is cleared before the
     * dialog is dismissed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String path = data.getStringExtra("ResultJob");
                MediaManager mediaManager = MyApplication.mediaManager;
                mediaManager.startJob(this, mediaManager.getJobStore(this.getActivityContext()).findJob(new File(path)));
                DialogUtils.waitingForResponse = false;
                DialogUtils.dismissDialogAsync(this);
            }
        }
    }

    /**
     * Three branches, checked in order. With camera controls active or a recording running, back
     * re-applies immersive mode and cancels the control fragment without leaving the screen. With
     * the left tray present, back first closes an open associated device panel. Otherwise the
     * default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (controlViewModel.getActiveFragment().getValue().getTag().equals("CameraControlFragment")
                || RecordingController.getInstance(this).isRecording()) {
            // onWindowFocusChanged hides the system UI whatever its argument, so passing false
            // here only re-runs that work and the legacy layout check.
            onWindowFocusChanged(false);
            cancelControlFragment();
        } else if (getSupportFragmentManager().findFragmentByTag("QuickAccessFragment_left") != null) {
            QuickAccessFragment qa = (QuickAccessFragment) getSupportFragmentManager().findFragmentByTag("QuickAccessFragment_left");
            if ((AssociatedDeviceFragment) qa.getChildFragmentManager().findFragmentByTag("AssociatedDeviceFragmen") != null) {
                qa.hideAssociatedDevice();
            } else {
                super.onBackPressed();
            }
        } else {
            if (AuthCommand.isAuthenticated()) {
                // Message 0 goes to AuthCommand's handler only for an authenticated session,
                // before the default back handling.
                AuthCommand.handler.obtainMessage(0).sendToTarget();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshLayoutForOrientation();
    }

    /**
     * Handlers are created first, views are bound before the observers that use them, and view
     * models exist before showCameraMode passes them to new fragments. On recreation the fragment
     * manager restores existing fragments, so the livestream setup runs only on a fresh start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen);

        initHandlers();
        initNotificationBar();
        bindViews();
        initViewModels();

        // Initialises the media manager here only if storage was available when the permissions
        // were requested.
        if (requestPermissions()) {
            MyApplication.mediaManager.init((MyApplication) getApplication());
        }

        if (savedInstanceState == null) {
            showCameraMode("Livestream");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Clears queued messages on all three static handlers and stops the SSE stream. The static
     * fields keep the handler objects, but each refers to the activity only through a
     * WeakReference.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        DialogUtils.dismissDialogAsync(this);
        AppPreferences.saveCurrentTimestamp(this);
        SseManager.stop();
        if (wifiHandler != null) {
            wifiHandler.removeCallbacksAndMessages(null);
        }
        if (sseHandler != null) {
            sseHandler.removeCallbacksAndMessages(null);
        }
        if (osdHandler != null) {
            osdHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Leaving the screen ends any recording playback and resets the controls before the superclass
     * pause runs.
     */
    @Override
    public void onPause() {
        if (RecordingController.getInstance(this).isRecording()) {
            RecordingController.getInstance(this).onPlaybackFinished();
            controlViewModel.resetControls();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for (int grantResult : grantResults) {
        }
    }

    /**
     * Re-authenticates, reinitialises the media manager, refreshes layout and touch handling, and
     * registers for SSE events on every resume. For platform 1 it re-adds any missing OSD layer
     * using the same tags as showCameraMode, so neither path creates duplicates. Events are
     * refreshed only while an upload or update download is running.
     */
    @Override
    public void onResume() {
        super.onResume();
        logViewModel.getPropertiesEnabled().setValue(MyApplication.ready);
        AuthCommand ac;
        ac = new AuthCommand(this.getActivityContext());
        ac.authenticate();

        MyApplication.mediaManager.init((MyApplication) getApplication());
        refreshLayoutForOrientation();
        immersiveController.applyTouchListenerOnUi(this.getActivityContext());
        SseManager.addListener(this);

        // Ensure OSD fragments are attached
        int platform = controlViewModel.getPlatform(this);
        if (platform == 1) {
            FragmentManager fm = getSupportFragmentManager();
            NonRecordableOsdFragment nonRecOsdFragment = (NonRecordableOsdFragment) fm.findFragmentByTag("NonRecordableOSDFragment");
            if (nonRecOsdFragment == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.nonrecording_osd_container,
                                NonRecordableOsdFragment.Companion.create(stateViewModel),
                                "NonRecordableOSDFragment")
                        .commitNow();
            }

            // Ensure drawing fragment is attached
            OsdDrawingFragment drawingFragment = (OsdDrawingFragment) fm.findFragmentByTag("OSDDrawingFragment");
            if (drawingFragment == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.osd_drawing_container,
                                OsdDrawingFragment.newInstance(),
                                "OSDDrawingFragment")
                        .commitNow();
            }

            // Ensure text fragment is attached
            OsdFragment textFragment = (OsdFragment) fm.findFragmentByTag("OSDFragment");
            if (textFragment == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.osd_container,
                                OsdFragment.newInstance(),
                                "OSDFragment")
                        .commitNow();
            }
        }

        if (FileUploader.uploading || UpdateDownloader.running) {
            MyApplication.eventManager.refresh();
        }
    }

    /**
     * Hides the system bars on every focus change, gained or lost. In legacy mode the control
     * container is made invisible, so its controls cannot be reached.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        immersiveController.hideSystemUi(this.getWindow());

        if (AppPreferences.isLegacyMode(this.getActivityContext())) {
            controlContainerLayout.setVisibility(View.INVISIBLE);
        } else {
            controlContainerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the gallery only when storage is available and no recording is running. runOnUiThread
     * runs the call at once when already on the main thread.
     */
    @Override
    public void onShowControls() {

        if (!Capabilities.Companion.isStorageMissing(this.getFragmentActivity())) {
            if (RecordingController.getInstance(this).isRecording()) {
                return;
            }
            runOnUiThread(this::openGalleryIfAllowed);
        }
    }

    /**
     * Every view model comes from ViewModelProvider(this), so each survives configuration changes.
     * Any fragment that asks for one with this activity as owner gets the same instance. The
     * active fragment is set to QuickAccessFragment before observing, so that LiveData's first
     * delivery shows the trays.
     */
    public void initViewModels() {
        stateViewModel = new ViewModelProvider(this).get(ConnectionViewModel.class);
        connectionViewModel =
                new ViewModelProvider(this).get(com.jalrerel.hqxlivestream.connectionScreen.ConnectionViewModel.class);
        controlViewModel = new ViewModelProvider(this).get(ControlViewModel.class);
        osdViewModel = new ViewModelProvider(this).get(OsdFragment.OsdViewModel.class);
        logViewModel = new ViewModelProvider(this).get(LogViewModel.class);
        controlViewModel.setActiveFragment(null, "QuickAccessFragment");

        livestreamViewModel = new ViewModelProvider(this).get(LivestreamViewModel.class);

        // Requires updateLiveData to already hold a value; both bindings receive this activity.
        MyApplication.UpdateState appModel = MyApplication.updateLiveData.getValue();
        appModel.bindCameraViewModel(this);
        appModel.bindStreamViewModel(this);

        stateViewModel.connectionState.observe(this, (value -> this.onConnectionStateChanged((Integer) value)));
        connectionViewModel.getDeviceSelection()
                .observe(this, value -> this.onWifiChanged((BleMonitor) value));
        controlViewModel.getActiveFragment()
                .observe(this, value -> this.onControlFragmentChanged((ControlViewModel.ActiveFragmentInfo) value));
        AuthCommand.authenticated
                .observe(this, value -> this.onLivestreamStateChanged((Boolean) value));
        stateViewModel.connectionVisibility.observe(this, value -> this.setControlVisibility((Integer) value));
    }

    /**
     * Uses the same gate as onShowControls, but opens settings.
     */
    @Override
    public void onReset() {
        if (!Capabilities.Companion.isStorageMissing(this.getFragmentActivity())) {
            if (RecordingController.getInstance(this).isRecording()) {
                return;
            }
            runOnUiThread(this::openSettingsIfAllowed);
        }
    }

    /**
     * Adapts View.OnFocusChangeListener to the window focus handler, ignoring which view changed.
     */
    private void onFocusChanged(View view, boolean hasFocus) {
        this.onWindowFocusChanged(hasFocus);
    }

    /**
     * WifiHandler's setDeviceSelection(null) makes this observer fire with null; the guard stops
     * that from prompting again.
     */
    private void onWifiChanged(BleMonitor cameraInfo) {
        if (cameraInfo == null) return;
        promptWifiSelection(false);
    }

    /**
     * Receives View visibility constants posted to connectionVisibility.
     */
    private void setControlVisibility(Integer visibility) {
        connectionLayout.setVisibility(visibility);
    }

    /**
     * Whatever thread delivers the event, dispatchEvent runs on the main looper, in the order the
     * events were posted, because it touches fragments.
     */
    @Override
    public void onEvent(Bundle bundle) {
        (new Handler(this.getMainLooper()))
                .post(() -> dispatchEvent(bundle));
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a destroyed
     * activity alive. Its implicit no-argument Handler constructor binds it to the looper of the
     * thread running initHandlers, which is the main thread in onCreate.
     */
    public static class WifiHandler extends Handler {
        private WeakReference activityRef;

        WifiHandler(FullscreenActivity activity) {
            this.activityRef = new WeakReference<FullscreenActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FullscreenActivity activity = (FullscreenActivity) activityRef.get();
            if (activity == null) return;

            BleMonitor deviceInfo = activity.connectionViewModel.getDeviceSelection().getValue();
            if (deviceInfo == null) return;

            switch (msg.what) {
                case 0:
                    if (activity.getCurrentSsid().equals(deviceInfo.getSsid())) {
                        Intent intent = new Intent(activity, FullscreenActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.connectionViewModel.setConnectedDevice(deviceInfo);
                        activity.connectionViewModel.setDeviceSelection(null);
                    } else {
                        Toast.makeText(
                                        activity,
                                        activity.getResources()
                                                .getString(R.string.select_wifi_from_settings, deviceInfo.getSsid()),
                                        Toast.LENGTH_LONG)
                                .show();
                    }
            }
        }
    }

    public static class SseHandler extends Handler {
        private WeakReference activityRef;

        SseHandler(FullscreenActivity activity) {
            this.activityRef = new WeakReference<FullscreenActivity>(activity);
        }

        /**
         * Sends message 2 to the OSD handler when the connection layout is visible. It then opens
         * the SSE stream at /api/v5/csx_sse on AuthCommand's host over plain http, registers the
         * activity as a listener, and requests the SSID with a PUT command.
         */
        private void connectSseAndRequestSsid(FullscreenActivity activity) {
            if (activity.connectionLayout.getVisibility() == View.VISIBLE) {
                osdHandler.obtainMessage(2)
                        .sendToTarget();
            }
            SseManager.start(NetworkRouter.openUrlConnection(activity, "http://" + AuthCommand.getHost() + "/api/v5/csx_sse"));
            SseManager.addListener(activity);

            new AuthCommand((Context) activityRef.get())
                    .sendCommand("GetSSIDCommand", Request.Method.PUT, null);
        }

        @Override
        public void handleMessage(Message msg) {
            FullscreenActivity activity = (FullscreenActivity) activityRef.get();
            if (activity == null) return;

            switch (msg.what) {
                case 1:
                    activity.runOnUiThread(() -> connectSseAndRequestSsid(activity));
                    break;
                case 5:
                    activity.controlViewModel.resetControls();
                    DialogUtils.dismissProgress((Context) activityRef.get());
                    break;
                case 7:
                    Log.d("FullscreenActivity", "killing SSE");
                    SseManager.stop();
                    break;
                default:
            }
        }
    }

    /**
     * Message codes: 1 pauses and 4 resumes recording and effects (as the livestream and camera send them), 3 re-enables control buttons, 7
     * resizes all OSD layers, 8 passes a distance counter, 9 to 11 handle OSD text, and 12
     * forwards power properties.
     */
    public static class OsdHandler extends Handler {
        private WeakReference activityRef;

        OsdHandler(FullscreenActivity activity) {
            this.activityRef = new WeakReference<FullscreenActivity>(activity);
        }

        /**
         * Calls enableControls or enableButtons on each attached PTalk, camera and video control
         * fragment; any that are not attached are skipped.
         */
        private static void pauseControlFragments(FullscreenActivity activity) {
            PttControlFragment pt =
                    (PttControlFragment) activity.getSupportFragmentManager().findFragmentByTag("PTalkControlFragment");
            if (pt != null) {
                pt.enableControls();
            }

            CameraControlFragment cc =
                    (CameraControlFragment) activity.getSupportFragmentManager().findFragmentByTag("CameraControlFragment");
            if (cc != null) {
                cc.enableButtons();
            }

            VideoControlFragment vc =
                    (VideoControlFragment) activity.getSupportFragmentManager().findFragmentByTag("VideoControlFragment");
            if (vc != null) {
                vc.enableButtons();
            }
        }

        /**
         * Requires both the OSD layer and MainControlFragment to be attached. It then raises the
         * text input request on the control view model, on the main thread through runOnUiThread.
         */
        private static void showOsdTextInput(FullscreenActivity activity) {
            FragmentManager fm = activity.getSupportFragmentManager();
            OsdFragment osd = (OsdFragment) fm.findFragmentByTag("OSDFragment");
            MainControlFragment mainControl =
                    (MainControlFragment) fm.findFragmentByTag("MainControlFragment");
            if (osd == null) return;
            if (mainControl == null) return;
            String usertext = osd.getUserText();
            Bundle bundle = new Bundle();
            if (usertext != null) {
                bundle.putString("usertext", usertext);
            }
            activity.controlViewModel.getTextInputRequest().setValue(true);
        }

        /**
         * Resets controls only when neither recording nor reviewing, so an active session keeps
         * its controls. It then saves the OSD user text and re-applies immersive mode.
         */
        private static void onOsdAttach(FullscreenActivity activity) {
            if (!RecordingController.getInstance(activity).isRecording()
                    && !RecordingController.getInstance(activity).isReviewing()) {
                activity.controlViewModel.resetControls();
            }
            OsdFragment osdFragment =
                    (OsdFragment) activity.getSupportFragmentManager().findFragmentByTag("OSDFragment");
            if (osdFragment != null) {
                osdFragment.saveUserText(activity);
            }
            activity.onWindowFocusChanged(true);
        }

        /**
         * Text is placed only when both pixel coordinates are non-zero and the text is non-empty.
         * For example x=240, y=0 leaves the OSD unchanged, while x=240, y=130 places the text
         * there along with the normalised pair.
         */
        private static void updateOsdText(Message msg, FullscreenActivity activity) {
            Bundle b = msg.getData();
            String usertext = b.getString("usertext");
            int x = b.getInt("xpos");
            int y = b.getInt("ypos");
            double nx = b.getDouble("normx");
            double ny = b.getDouble("normy");
            boolean shouldShow = (x != 0 && y != 0 && !usertext.equals(""));

            OsdFragment osdFragment =
                    (OsdFragment) activity.getSupportFragmentManager().findFragmentByTag("OSDFragment");
            if (osdFragment != null && shouldShow) {
                osdFragment.placeUserText(usertext, x, y, nx, ny);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            FullscreenActivity activity = (FullscreenActivity) activityRef.get();
            if (activity == null) return;

            switch (msg.what) {
                case 4: {
                    VideoControlFragment vc =
                            (VideoControlFragment) activity.getSupportFragmentManager().findFragmentByTag("VideoControlFragment");
                    if (vc != null) {
                        vc.resumeRecording();
                    }
                    PttControlFragment pt =
                            (PttControlFragment) activity.getSupportFragmentManager().findFragmentByTag("PTalkControlFragment");
                    if (pt != null) {
                        pt.resumeEffects();
                    }
                    break;
                }
                case 3:
                    activity.runOnUiThread(() -> pauseControlFragments(activity));
                    break;
                case 1: {
                    VideoControlFragment vc =
                            (VideoControlFragment) activity.getSupportFragmentManager().findFragmentByTag("VideoControlFragment");
                    if (vc != null) {
                        vc.pauseRecording();
                    }
                    PttControlFragment pt =
                            (PttControlFragment) activity.getSupportFragmentManager().findFragmentByTag("PTalkControlFragment");
                    if (pt != null) {
                        pt.pauseEffects();
                    }
                    break;
                }
                case 7: {
                    FragmentManager fm = activity.getSupportFragmentManager();
                    OsdFragment osd = (OsdFragment) fm.findFragmentByTag("OSDFragment");
                    NonRecordableOsdFragment nonRecOsd = (NonRecordableOsdFragment) fm.findFragmentByTag("NonRecordableOSDFragment");
                    OsdDrawingFragment osdDrawing = (OsdDrawingFragment) fm.findFragmentByTag("OSDDrawingFragment");
                    Bundle b = msg.getData();
                    // Missing keys default to 1f. If only width=800 is sent, height and both
                    // keyboard scales stay 1.
                    float width = b.getFloat("width", 1f);
                    float height = b.getFloat("height", 1f);
                    float keyboardScaleX = b.getFloat("scaleX", 1f);
                    float keyboardScaleY = b.getFloat("scaleY", 1f);

                    if (osd != null) {
                        osd.onOsdSizeChanged(width, height, keyboardScaleX, keyboardScaleY);
                    }
                    if (nonRecOsd != null) {
                        nonRecOsd.updateOsdSize(width, height, keyboardScaleX, keyboardScaleY);
                    }
                    if (osdDrawing != null) {
                        osdDrawing.updateOsdLayout(width, height, keyboardScaleX, keyboardScaleY);
                    }

                    break;
                }
                case 8: {
                    Bundle mount = msg.getData();
                    int mode = mount.getInt("counterMode");
                    int value = mount.getInt("counterValue");
                    OsdFragment osdFragment = (OsdFragment) activity.getSupportFragmentManager().findFragmentByTag("OSDFragment");
                    // Without an OSD layer the counter message is dropped.
                    if (osdFragment == null) return;
                    osdFragment.handleDistanceCommand(mode, value);
                    break;
                }
                case 9:
                    activity.runOnUiThread(() -> showOsdTextInput(activity));
                    break;
                case 10:
                    activity.runOnUiThread(() -> onOsdAttach(activity));
                    break;
                case 11:
                    // The lambda reads msg. That works because runOnUiThread executes it
                    // immediately on the main thread, before the looper recycles the message.
                    activity.runOnUiThread(() -> updateOsdText(msg, activity));
                    break;
                case 12: {
                    Bundle props = msg.getData();
                    String jsonString = props.getString("jsonString");
                    NonRecordableOsdFragment nonRecOsd = (NonRecordableOsdFragment) activity.getSupportFragmentManager().findFragmentByTag("NonRecordableOSDFragment");
                    if (nonRecOsd == null) return;
                    // Forwards the JSON under the event name Power.PropertiesChanged, the same
                    // entry point dispatchEvent uses for SSE events.
                    nonRecOsd.onMessage("Power.PropertiesChanged", jsonString);
                    break;
                }
                default:
                    break;
            }
        }
    }


    /**
     * A non-static inner class, so it uses the activity's resources, views and view models
     * directly.
     */
    public class ImmersiveModeController {

        /**
         * Returns false in portrait. Otherwise it returns true when the orientation is neither
         * portrait nor landscape, or the smallest width is at least 600dp. Landscape with a
         * smallest width of 411 gives false, so the bars are hidden; landscape with 800 gives
         * true, so hideSystemUi returns early.
         */
        private boolean isTabletLayout() {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                return false;
            }
            return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ||
                    getResources().getConfiguration().smallestScreenWidthDp >= 600;
        }

        /**
         * Never consumes touches in legacy mode. Otherwise it returns true, swallowing the touch,
         * when the control view model reports touch disabled. Each ACTION_DOWN also shows the
         * trays and restarts their hide timer.
         */
        private boolean onTouchWhenNotInput(View v, MotionEvent event) {
            boolean result = false;
            if (!AppPreferences.isLegacyMode(getActivityContext())) {
                result = !controlViewModel.isTouchEnabled();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showQuickAccessForFullscreen();
                    reattachQuickAccess();
                }
            }
            return result;
        }

        /**
         * Hides the soft keyboard on any touch and returns false, so the view's own touch handling
         * still runs.
         */
        private boolean hideKeyboardOnTouch(View v, MotionEvent event) {
            InputMethodManager in = (InputMethodManager) getActivityContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(touchLayout.getWindowToken(), 0);
            return false;
        }

        /**
         * Picks the listener from the hide-UI preference. setOnTouchListener replaces any earlier
         * listener, so repeated calls do not stack. In hide-UI mode the trays are also shown and
         * scheduled right away.
         */
        private void applyTouchListener(Context context) {
            if (AppPreferences.isHideUI(context)) {
                touchLayout.setOnTouchListener(this::onTouchWhenNotInput);
                showQuickAccessForFullscreen();
                reattachQuickAccess();
            } else {
                touchLayout.setOnTouchListener(this::hideKeyboardOnTouch);
            }
        }

        /**
         * Does nothing on tablet layouts. Otherwise it hides the status and navigation bars, and
         * sticky immersive mode lets a swipe reveal them only temporarily.
         */
        public void hideSystemUi(Window window) {
            if (isTabletLayout()) return;
            final View decorView = window.getDecorView();
            // Set the IMMERSIVE flag.
            // Keep the layout stable so that the content doesn't resize
            // when the system bars hide and show.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        /**
         * Goes through runOnUiThread so callers on any thread can use it; on the main thread it
         * runs immediately.
         */
        public void applyTouchListenerOnUi(final Context context) {
            runOnUiThread(() -> applyTouchListener(context));
        }

    }
}
