/*
 * Turns application events into a notification bar at the top of an activity. handleEvent receives
 * named events with JSON payloads from the shared event manager, and showEventStatus maps an event
 * name to a status code; both hand their view changes to runOnUiThread. The bar's views stay null
 * until a subclass calls initNotificationBar, so the show and hide methods guard on those fields
 * or assume the bar has been set up. showNotificationBar and hideNotificationBar keep
 * notificationShown in step with the bar, and showEventStatus acts only while it is true.
 * Completed and failed states fade the bar out over three seconds and then hide it from an
 * animation listener, and a finished download for the connected model starts the updater.
 */
package com.jalrerel.hqxlivestream;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import bluetooth.model.MonitorState;

import events.EventHandler;
import events.EventManager;

import app.controls.ReelControlsFragment;

import org.json.JSONException;
import org.json.JSONObject;

import app.updater.CcuUpdater;
import app.updater.FileUploader;
import app.updater.UpdateDownloader;

/**
 * Registers with the shared event manager in onCreate and unregisters in onDestroy, so events
 * reach it only between those two calls.
 */
public class BaseActivity extends FragmentActivity implements EventHandler {
    /**
     * These view fields are null until initNotificationBar finds them in the layout.
     */
    RelativeLayout notificationBar;
    RelativeLayout notificationLayout;
    ImageView notificationIcon;
    ProgressBar notificationProgress;
    ImageView persistentMessageIcon;
    /**
     * Set by showNotificationBar even when the views are null, so it records the requested state
     * rather than what is on screen.
     */
    boolean notificationShown;

    /**
     * Replays the manager's current event. If it has a payload, the event goes through handleEvent
     * as if it were new; otherwise only its name reaches showEventStatus. initNotificationBar
     * attaches this to the persistent icon, and showDownloadProgress later replaces it.
     */
    private void onPersistentMessageClicked(View view) {
        EventManager.EventData event = MyApplication.eventManager.getEventData();
        if (event != null && event.getPayload() != null) {
            handleEvent(event.getEventName(), event.getPayload());
        }
        else {
            showEventStatus(event.getEventName());
        }
    }

    /**
     * The Continue button only closes the dialog and starts nothing.
     */
    private static void onUpdateDialogContinue(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void onDownloadDialogContinue(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Clears the icon so only the spinner shows. showEventStatus calls this for
     * update_start_event.
     */
    private void showIndeterminateProgress() {
        showNotificationBar();
        notificationIcon.setImageDrawable(null);
        notificationProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the message from UpdateDownloader's static deviceName and version, read when the icon
     * is tapped.
     */
    private void showDownloadDialog(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.download_progress_title);
        String message = getString(R.string.download_progress_message, UpdateDownloader.deviceName, UpdateDownloader.version);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.continue_button, (dialog, which) -> onDownloadDialogContinue(dialog, which));
        builder.show();
    }

    /**
     * Sets the icon and click listener only if those views exist. getInt throws JSONException when
     * "Progress" is missing or not a number; the exception is printed, and the bar stays visible
     * without a new value. For example, {"Progress": 42} sets the bar to 42.
     */
    private void showDownloadProgress(JSONObject payload) {
        try {
            if (notificationIcon != null) {
                Drawable dDrawable = getResources().getDrawable(R.drawable.ic_action_download);
                notificationIcon.setImageDrawable(dDrawable);
            }
            if (persistentMessageIcon != null) {
                // From here on, tapping the persistent icon opens the download dialog instead of
                // replaying the event. initNotificationBar runs its setup only once, so it does
                // not restore the old listener.
                persistentMessageIcon.setOnClickListener(this::showDownloadDialog);
            }
            showNotificationBar();
            int progress = payload.getInt("Progress");
            if (notificationProgress != null) {
                notificationProgress.setVisibility(View.VISIBLE);
                notificationProgress.setProgress(progress);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of the four fade listeners hides the bar when its fade ends. The activity is passed in
     * explicitly and kept in a final field.
     */
    class DownloadCompleteFadeListener implements Animation.AnimationListener {
        final BaseActivity activity;
        DownloadCompleteFadeListener(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The fade does not set fillAfter, so the bar would return to full opacity when the
            // animation ends unless it is hidden here.
            activity.hideNotificationBar();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    class UpdateCompleteFadeListener implements Animation.AnimationListener {
        final BaseActivity activity;
        UpdateCompleteFadeListener(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            activity.hideNotificationBar();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    class FailureFadeListener implements Animation.AnimationListener {
        final BaseActivity activity;
        FailureFadeListener(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            activity.hideNotificationBar();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    class DownloadDoneFadeListener implements Animation.AnimationListener {
        final BaseActivity activity;
        DownloadDoneFadeListener(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            activity.hideNotificationBar();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Returns early when the bar has not been initialized. AlphaAnimation(1, 0) with
     * AccelerateInterpolator fades slowly at first and then faster, over 3000 ms, before
     * DownloadDoneFadeListener hides the bar.
     */
    private void showDownloadComplete() {
        showNotificationBar();
        if (notificationBar == null) return;
        notificationProgress.setVisibility(View.INVISIBLE);
        Drawable dDrawable = getResources().getDrawable(R.drawable.ic_download_complete);
        notificationIcon.setImageDrawable(dDrawable);
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(3000);
        fadeOut.setAnimationListener(new DownloadDoneFadeListener(this));
        notificationBar.startAnimation(fadeOut);
    }

    /**
     * Called from handleEvent for update_start_event. The spinner shows with no icon.
     */
    private void showUpdateStarted() {
        showNotificationBar();
        notificationProgress.setVisibility(View.VISIBLE);
        notificationIcon.setImageDrawable(null);
    }
    /**
     * Shows the complete icon and leaves the bar visible; unlike hideAfterUpdateComplete, it does
     * not fade.
     */
    private void showUpdateComplete() {
        showNotificationBar();
        notificationProgress.setVisibility(View.INVISIBLE);
        Drawable dDrawable = getResources().getDrawable(R.drawable.ic_download_complete);
        notificationIcon.setImageDrawable(dDrawable);
    }

    /**
     * Uses the platform ic_delete icon to mark failure, and the bar stays visible until something
     * hides it.
     */
    private void showUpdateFailed() {
        showNotificationBar();
        notificationProgress.setVisibility(View.INVISIBLE);
        Drawable dDrawable = getResources().getDrawable(android.R.drawable.ic_delete);
        notificationIcon.setImageDrawable(dDrawable);
    }

    /**
     * Uses the same title and message as the download dialog, and its Continue button only
     * dismisses it.
     */
    private void showUpdateDialog(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.download_progress_title);
        builder.setMessage(getString(R.string.download_progress_message, UpdateDownloader.deviceName, UpdateDownloader.version));
        builder.setPositiveButton(R.string.continue_button, (dialog, which) -> onUpdateDialogContinue(dialog, which));
        builder.show();
    }

    /**
     * Attaches the dialog to notificationIcon rather than the persistent icon. showEventStatus
     * calls this for download_event.
     */
    private void showUpdateAvailable() {
        showNotificationBar();
        notificationProgress.setVisibility(View.VISIBLE);
        notificationIcon.setOnClickListener(this::showUpdateDialog);
    }

    /**
     * showEventStatus calls this for download_complete_event. It shows the complete icon, then
     * fades and hides the bar.
     */
    private void hideAfterDownloadComplete() {
        showNotificationBar();
        notificationProgress.setVisibility(View.INVISIBLE);
        Drawable dDrawable = getResources().getDrawable(R.drawable.ic_download_complete);
        notificationIcon.setImageDrawable(dDrawable);
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(3000);
        fadeOut.setAnimationListener(new DownloadCompleteFadeListener(this));
        notificationBar.startAnimation(fadeOut);
    }

    /**
     * invoked after update command completes
     */
    private void hideAfterUpdateComplete() {
        // Reached through showEventStatus for update_complete_event. It fades for the same 3000 ms
        // as the other hide methods.
        showNotificationBar();
        notificationProgress.setVisibility(View.INVISIBLE);
        Drawable dDrawable = getResources().getDrawable(R.drawable.ic_download_complete);
        notificationIcon.setImageDrawable(dDrawable);
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(3000);
        fadeOut.setAnimationListener(new UpdateCompleteFadeListener(this));
        notificationBar.startAnimation(fadeOut);
    }

    /**
     * Reached through showEventStatus for failed_event. It shows the failure icon, then fades and
     * hides the bar.
     */
    private void hideAfterFailure() {
        showNotificationBar();
        notificationProgress.setVisibility(View.INVISIBLE);
        Drawable dDrawable = getResources().getDrawable(android.R.drawable.ic_delete);
        notificationIcon.setImageDrawable(dDrawable);
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(3000);
        fadeOut.setAnimationListener(new FailureFadeListener(this));
        notificationBar.startAnimation(fadeOut);
    }

    /**
     * Works like showDownloadProgress but uses the transfer icon and leaves the click listener
     * unchanged. It is reached for update_event with an UpdateCommand type.
     */
    private void updateUpdateProgress(JSONObject payload) {
        try {
            if (notificationIcon != null) {
                Drawable dDrawable = getResources().getDrawable(R.drawable.ic_download_ready_transfer);
                notificationIcon.setImageDrawable(dDrawable);
            }
            showNotificationBar();
            int progress = payload.getInt("Progress");
            if (notificationProgress != null) {
                notificationProgress.setVisibility(View.VISIBLE);
                notificationProgress.setProgress(progress);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void hideNotificationBar() {
        // Cleared before the null check, so showEventStatus stops acting even when the views were
        // never found.
        notificationShown = false;
        if (persistentMessageIcon == null || notificationBar == null) {
            return;
        }
        notificationBar.setVisibility(View.GONE);
        persistentMessageIcon.setVisibility(View.GONE);
    }

    /**
     * Guarded by notificationLayout, so repeated calls do nothing after the first. findViewById
     * searches the activity's content, so this must run after the layout containing
     * notification_bar is set. The bar ends hidden.
     */
    protected void initNotificationBar() {
        if (notificationLayout == null) {
            notificationBar = (RelativeLayout) findViewById(R.id.notification_bar);
            notificationLayout = notificationBar.findViewById(R.id.notification_layout);
            persistentMessageIcon = notificationBar.findViewById(R.id.persistent_message_iv);
            persistentMessageIcon.setOnClickListener(this::onPersistentMessageClicked);
            notificationIcon = notificationBar.findViewById(R.id.notification_imageview);
            notificationProgress = notificationBar.findViewById(R.id.notification_progressBar);
            hideNotificationBar();
        }
    }

    public void showNotificationBar() {
        // Set before the null check, mirroring hideNotificationBar.
        notificationShown = true;
        if (persistentMessageIcon == null || notificationBar == null) {
            return;
        }
        notificationBar.setVisibility(View.VISIBLE);
        persistentMessageIcon.setVisibility(View.VISIBLE);
    }

    /**
     * View changes are wrapped in runOnUiThread, which runs them at once on the main thread or
     * posts them there from another thread. A missing "Key_Command_Type" or "DeviceName" throws
     * JSONException, which is caught and printed at the bottom. Event names with no case fall
     * through the switch.
     */
    @Override
    public void handleEvent(String eventName, JSONObject data) {
        try {
            switch (eventName) {
                case "update_event":
                    // SondeCommand results go straight to the fragment on the calling thread,
                    // without runOnUiThread.
                    String commandType = data.getString("Key_Command_Type");
                    if (commandType.equals("SondeCommand")) {
                        // The result is forwarded only when the fragment is found and added.
                        ReelControlsFragment cmdFragment = (ReelControlsFragment) getSupportFragmentManager().findFragmentByTag(ReelControlsFragment.TAG);
                        if (cmdFragment != null && cmdFragment.isAdded()) {
                            cmdFragment.onCommandResult("SondeCommand", data);
                        }
                    }
                    else if (commandType.equals("UpdateCommand")) {
                        runOnUiThread(() -> updateUpdateProgress(data));
                    }
                    break;
                case "download_event":
                    // While FileUploader.uploading is set, download events are dropped before
                    // their payload is read.
                    if (FileUploader.uploading) {
                        return;
                    }
                    commandType = data.getString("Key_Command_Type");
                    if (commandType.equals("UpdateCommand")) {
                        runOnUiThread(() -> showDownloadProgress(data));
                    }
                    break;
                case "download_complete_event":
                    // The UI is posted first. The update starts only when the finished download
                    // belongs to the connected device's model, and CcuUpdater.enabled is set
                    // before startUpdate.
                    runOnUiThread(this::showDownloadComplete);
                    String deviceName = data.getString("DeviceName");
                    // String.valueOf turns a null model into the text "null", so the comparison
                    // with deviceName never dereferences null.
                    String name = String.valueOf(MonitorState.Companion.getModel());
                    if (name.equals(deviceName)) {
                        CcuUpdater.enabled = true;
                        CcuUpdater.startUpdate(this);
                    }
                    break;
                case "update_start_event":
                    runOnUiThread(this::showUpdateStarted);
                    break;
                case "update_complete_event":
                    runOnUiThread(this::showUpdateComplete);
                    break;
                case "failed_event":
                    runOnUiThread(this::showUpdateFailed);
                    break;
                // Keyboard input events are accepted and ignored.
                case "keyboard_input_event":
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The eventManager registration is undone in onDestroy.
        MyApplication.eventManager.register(this);
        MyApplication.connectionManager.attach(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hiding the bar clears notificationShown before the activity stops receiving events.
        hideNotificationBar();
        MyApplication.eventManager.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication app = (MyApplication)getApplication();
    }

    /**
     * Does nothing until the bar has been initialized and shown. The first switch maps the name to
     * a code, and the second picks the UI action. For example, "download_event" gives 3 and posts
     * showUpdateAvailable. update_event (2), ssdp_event (0), companion_mode_event (7) and unknown
     * names (-1) cause no change.
     */
    @Override
    public void showEventStatus(String event) {
        if (notificationLayout == null) {
            return;
        }

        if (!notificationShown) {
            return;
        }

        // Map the event name to its status code
        int eventId;
        switch (event) {
            case "failed_event":
                eventId = 6;
                break;
            case "ssdp_event":
                eventId = 0;
                break;
            case "companion_mode_event":
                eventId = 7;
                break;
            case "update_event":
                eventId = 2;
                break;
            case "download_complete_event":
                eventId = 4;
                break;
            case "update_complete_event":
                eventId = 5;
                break;
            case "download_event":
                eventId = 3;
                break;
            case "update_start_event":
                eventId = 1;
                break;
            default:
                eventId = -1;
                break;
        }
        switch (eventId) {
            case 1:
                runOnUiThread(this::showIndeterminateProgress);
                break;
            case 2:
                break;
            case 3:
                runOnUiThread(this::showUpdateAvailable);
                break;
            case 4:
                runOnUiThread(this::hideAfterDownloadComplete);
                break;
            case 5:
                runOnUiThread(this::hideAfterUpdateComplete);
                break;
            case 6:
                runOnUiThread(this::hideAfterFailure);
                break;
            case 0:
            case 7:
            case -1:
            default:
                break;
        }
    }

    /**
     * Returns this activity as a FragmentActivity.
     */
    public FragmentActivity getFragmentActivity() {
        return this;
    }

    /**
     * Returns this activity as a Context.
     */
    public Context getActivityContext() {
        return this;
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

}
