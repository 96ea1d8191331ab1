/*
 * Shows the app's modal dialogs: creating and editing jobs, a guided-access PIN, update,
 * permission, restart and overlay-text prompts, and a progress spinner. Most of these dialogs
 * share the static dialog slot. Each show method returns early while the slot is set, and the
 * button and dismiss listeners put it back to null, so only one such dialog is open at a time.
 * confirmConnect runs on a worker thread and posts the job picker fragment to the UI thread. It
 * then polls waitingForResponse, which the fragment clears, and reads cancelled to learn whether
 * the user backed out. Both job creation paths build a timestamp-named JobInfo and record the
 * start time through saveTimestamp.
 */
package com.jalrerel.hqxlivestream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.analytics2.AnalyticsLogger;
import app.callback.ConnectionCallback;
import app.control.ControlListener;
import app.media.AppPreferences;
import app.media.CaptureJob;
import app.model.JobInfo;
import app.ui.OverlayInfo;
import bluetooth.model.MonitorState;
import app.storage.JobManager;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DialogUtils
{
    /**
     * Set by confirmConnect after the user has been through the job picker; while it stays true
     * and the session and current job are valid, later calls skip the picker.
     */
    public static boolean connected = false;
    /**
     * Cleared from the UI thread by the job picker fragment; volatile so that the polling loop in
     * confirmConnect sees the change.
     */
    static volatile boolean waitingForResponse = false;
    /**
     * Set by the picker's cancel path before waitingForResponse is cleared, so the waiter can read
     * it after its loop ends; confirmConnect resets it.
     */
    static boolean cancelled = false;
    /**
     * The one-dialog slot: while it is non-null a guarded dialog is open, and the show methods
     * refuse to open another.
     */
    static AlertDialog dialog;
    /**
     * Only one progress dialog is kept; showProgress closes the previous one before replacing it.
     */
    private static ProgressDialog mProgressDialog;

    /**
     * Collects customer and address details for a new job; context must be an Activity because of
     * the cast below. dismissListener fires when the dialog is cancelled. That includes the Done
     * button, which calls cancel, but not the Cancel button, which only dismisses.
     */
    public static void showJobCreateDialog(final Context context, final DialogInterface.OnCancelListener dismissListener)
    {
        if (dialog != null)
        {
            return;
        }

        final AlertDialog.Builder builderNewJob = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme_AlertDialog));
        View newJobView = (((Activity)context).getLayoutInflater()).inflate(R.layout.fragment_job_create, null, false);
        builderNewJob.setView(newJobView);
        builderNewJob.setTitle(context.getString(R.string.job_create_title));
        builderNewJob.setOnCancelListener(dismissListener);
        final EditText customer = newJobView.findViewById(R.id.customer_editText);
        final EditText address = newJobView.findViewById(R.id.address_editText);
        final EditText city = newJobView.findViewById(R.id.city_editText);
        final EditText state = newJobView.findViewById(R.id.state_editText);
        final EditText postal = newJobView.findViewById(R.id.postal_editText);

        // Prefill comes from the pending JSON, and the customer field is never prefilled. A
        // missing key throws at that key, so fields set before it keep their values and the rest
        // stay empty.
        JSONObject json = FullscreenActivity.pendingJson;
        if (json != null)
        {
            try
            {
                address.setText(json.get("address").toString());
                city.setText(json.get("city").toString());
                state.setText(json.get("state").toString());
                postal.setText(json.get("postal").toString());
            }
            catch (JSONException ignore)
            {
            }
        }

        builderNewJob.setNegativeButton(context.getString(R.string.cancel), (dialog, id) -> {
            dialog.dismiss();
            DialogUtils.dialog = null;
        });

        builderNewJob.setPositiveButton(context.getString(R.string.job_done), (dialog, which) -> {
            // The media job is started before the record is built, so the record's timestamp is
            // taken after the job exists.
            MyApplication.mediaManager.startJob(context, MyApplication.mediaManager.getJobStore(context).createJob());
            long startTime = saveTimestamp(context);
            // Passing through Timestamp gives back the same millisecond value, which is used for
            // the name and for both the created and updated times.
            Timestamp timestamp = new Timestamp(startTime);
            long createdAndUpdateTime = timestamp.getTime();
            String cust = customer.getText().toString();
            String addr = address.getText().toString();
            String cty = city.getText().toString();
            String stat = state.getText().toString();
            String post = postal.getText().toString();
            // The name is JOB_ followed by eight date digits, an underscore and six time digits in
            // the default time zone, so two jobs created within the same second get the same name.
            String name = "JOB_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(createdAndUpdateTime);
            JobInfo dbInfo = new JobInfo(name);
            dbInfo.setCustomer(cust);
            dbInfo.setAddress(addr);
            dbInfo.setCity(cty);
            dbInfo.setState(stat);
            dbInfo.setPostal(post);
            dbInfo.setUpdatedAt(createdAndUpdateTime);
            dbInfo.setCreatedAt(createdAndUpdateTime);

            // Analytics records only whether each field was filled in, never the text itself.
            if (AppPreferences.isAnalyticsEnabled(builderNewJob.getContext()))
            {
                AnalyticsLogger.companion.getInstance().logJobCreatedFiles(!cust.isEmpty(), !addr.isEmpty(), !cty.isEmpty(), !stat.isEmpty(), !post.isEmpty());
            }

            MyApplication.jobManager.insertJob(dbInfo);

            dialog.cancel();
            DialogUtils.dialog = null;
        });

        builderNewJob.setOnDismissListener(dialog -> {
            DialogUtils.dialog = null;
        });

        dialog = builderNewJob.show();
    }

    /**
     * Stores the current time under PrevTimestamp in the private HQXLivestream preferences and
     * returns the same value. apply writes asynchronously, so the caller has the value before the
     * write lands. Both job creation paths use this.
     */
    static long saveTimestamp(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("HQXLivestream", Context.MODE_PRIVATE);
        long startTime = System.currentTimeMillis();
        preferences.edit().putLong("PrevTimestamp", startTime).apply();
        return startTime;
    }

    /**
     * OK deletes updateFile, ignoring whether the delete succeeded, and reports true to the
     * callback; Cancel or any other close reports nothing. deleteFile is only the name shown in
     * the message.
     */
    public static void showDeleteUpdateDialog(String deleteFile, File updateFile, Context context, ConnectionCallback callback)
    {
        if (dialog != null)
        {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.delete_first_title));
        builder.setMessage(String.format(context.getString(R.string.delete_update_msg), deleteFile));
        builder.setPositiveButton(context.getString(R.string.ok), (dialog, id) -> {
            updateFile.delete();
            dialog.dismiss();
            callback.onConnectionResult(true);
            DialogUtils.dialog = null;
        });

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
            DialogUtils.dialog = null;
        });
        builder.setOnDismissListener(dialog -> DialogUtils.dialog = null);

        dialog = builder.show();
    }
	
    /**
     * Lets the user turn guided access off by entering a four-digit PIN on number pickers.
     */
    public static void showGuidedAccessDialog(final Activity activity)
    {
        if (dialog != null)
        {
            return;
        }

        AlertDialog.Builder builderPin = new AlertDialog.Builder(activity);
        builderPin.setTitle(activity.getString(R.string.disable_guided_access_title));
        LayoutInflater inflaterPin = activity.getLayoutInflater();
        View pinView = inflaterPin.inflate(R.layout.pin_layout, null, false);
        NumberPicker numberPicker1 = pinView.findViewById(R.id.numberPicker);
        // Each picker covers 0 to 9 and stands for one digit.
        numberPicker1.setMaxValue(9);
        NumberPicker numberPicker2 = pinView.findViewById(R.id.numberPicker2);
        numberPicker2.setMaxValue(9);
        NumberPicker numberPicker3 = pinView.findViewById(R.id.numberPicker3);
        numberPicker3.setMaxValue(9);
        NumberPicker numberPicker4 = pinView.findViewById(R.id.numberPicker4);
        numberPicker4.setMaxValue(9);
        builderPin.setView(pinView);

        builderPin.setPositiveButton(activity.getString(R.string.ok), (dialog, id) -> {
            // Digits are joined with single spaces, so 4, 0, 7 and 1 give "4 0 7 1", and this
            // string is compared with the stored PIN exactly as it is.
            String enteredPin = numberPicker1.getValue() + " " + numberPicker2.getValue() + " " + numberPicker3.getValue() + " " + numberPicker4.getValue();

            // A wrong PIN just closes the dialog with no message, and guided access stays on.
            if (enteredPin.equals(AppPreferences.getPin(activity)))
            {
                AppPreferences.setGaEnabled(activity, false);
                Toast.makeText(activity, activity.getString(R.string.disable_guided_access_toast), Toast.LENGTH_SHORT).show();
            }

            dialog.dismiss();
            DialogUtils.dialog = null;
        });

        builderPin.setNeutralButton(R.string.cancel, (dialog, id) -> {
            dialog.cancel();
            DialogUtils.dialog = null;
        });

        builderPin.setOnDismissListener(dialog -> {
            DialogUtils.dialog = null;
        });

        dialog = builderPin.show();
    }

    /**
     * Any close resets the slot and then calls the caller's dismiss listener. Fields
     * are prefilled from bdEntry, but Done edits the record fetched by the selected job's
     * directory name.
     */
    public static void showJobInfoDialog(final CaptureJob selected, JobInfo bdEntry, Context context, DialogInterface.OnDismissListener dismissListener)
    {
        if (dialog != null)
        {
            return;
        }

        AlertDialog.Builder builderTag = new AlertDialog.Builder(context);
        View addressView = (((Activity)context).getLayoutInflater()).inflate(R.layout.fragment_job_create, null, false);
        builderTag.setView(addressView);
        builderTag.setTitle(context.getString(R.string.job_info));
        builderTag.setOnDismissListener(d -> {
            DialogUtils.dialog = null;
            if (dismissListener != null)
            {
                dismissListener.onDismiss(d);
            }
        });

        final EditText customer = addressView.findViewById(R.id.customer_editText);
        final EditText address = addressView.findViewById(R.id.address_editText);
        final EditText city = addressView.findViewById(R.id.city_editText);
        final EditText state = addressView.findViewById(R.id.state_editText);
        final EditText postal = addressView.findViewById(R.id.postal_editText);
        customer.setText(bdEntry.getCustomer());
        address.setText(bdEntry.getAddress());
        city.setText(bdEntry.getCity());
        state.setText(bdEntry.getState());
        postal.setText(bdEntry.getPostal());

        builderTag.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
            DialogUtils.dialog = null;
        });

        builderTag.setPositiveButton(context.getString(R.string.job_done), (dialog, which) -> {
            final String cust = customer.getText().toString();
            final String addr = address.getText().toString();
            final String cty = city.getText().toString();
            final String stat = state.getText().toString();
            final String post = postal.getText().toString();
            String jobName = selected.getDir().getName();
            JobManager jobManager = MyApplication.jobManager;
            JobInfo dbInfo = jobManager.getJob(jobName);
            if (AppPreferences.isAnalyticsEnabled(builderTag.getContext()))
            {
                // Each flag is true when the field is unchanged from the stored record, so false
                // marks an edit.
                AnalyticsLogger.companion.getInstance().logJobEdited(dbInfo.getCustomer().equals(cust), dbInfo.getAddress().equals(addr), dbInfo.getCity().equals(cty), dbInfo.getState().equals(stat), dbInfo.getPostal().equals(post));
            }
            dbInfo.setCustomer(cust);
            dbInfo.setAddress(addr);
            dbInfo.setCity(cty);
            dbInfo.setState(stat);
            dbInfo.setPostal(post);
            // The fetched record is changed in place and then written back through the job
            // manager.
            jobManager.updateJob(dbInfo);
            dialog.dismiss();
            DialogUtils.dialog = null;
        });

        dialog = builderTag.show();
    }

    /**
     * Blocks the calling thread until the user chooses from the job picker, so it must run off the
     * UI thread: the picker and its buttons need that thread to clear waitingForResponse. Returns
     * true only when the user cancelled the picker. Returns false when context is null, when
     * nothing needed asking, or when a job was picked or created.
     */
    public static boolean confirmConnect(final FragmentActivity context, boolean showAll)
    {
        boolean result = false;

        if (context == null)
        {
            return false;
        }
        else if ((!connected) || AppPreferences.isSessionExpired(context) || (MyApplication.mediaManager.getCurrentJob() == null) || (!MyApplication.mediaManager.isActive()))
        {
            // The picker is needed when not connected, when the session has expired, or when there
            // is no current job or it is not active; otherwise result stays false and connected is
            // left as it was.
            waitingForResponse = true;
            AppPreferences.saveCurrentTimestamp(context);
            context.runOnUiThread(() -> showJobList(showAll, context));

            // block until the job list dialog reports a choice
            while (waitingForResponse)
            {
                // An interrupt is only printed and the loop keeps polling; the loop ends only when
                // the picker clears the flag.
                try
                {
                    Thread.sleep(1000);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            // cancelled is consumed here so that the next call starts clean.
            if (cancelled)
            {
                cancelled = false;
                result = true;
            }

            // connected stays false only when it was false and the user cancelled; every other
            // outcome sets it true. For example, not connected and picking a job gives result
            // false with connected true, while connected with an expired session and cancelling
            // gives result true with connected still true.
            if (!connected && result)
            {
                connected = false;
            }
            else
            {
                connected = true;
            }
        }
        return result;
    }

    /**
     * Tells the user the device software needs updating; Learn more opens a help page and OK just
     * closes the dialog.
     */
    public static void showMinOtaVersionDialog(Context context)
    {
        if (dialog != null)
        {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.min_ota_version_message));

        builder.setTitle(context.getString(R.string.software_update));
        builder.setPositiveButton(R.string.learn_more, (dialog, id) -> openUpdateHelp(context, dialog, id));

        builder.setNegativeButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            DialogUtils.dialog = null;
        });
        builder.setOnDismissListener(dialog -> DialogUtils.dialog = null);

        dialog = builder.show();
    }

    /**
     * Opens a support page for the device's language code in a viewing app and then dismisses,
     * which lets the dismiss listener clear the slot.
     */
    private static void openUpdateHelp(Context context, final DialogInterface dialog, int id)
    {
        String locale = Locale.getDefault().getLanguage();
        String url = "https://support.example/" + locale + "/updating-csx-software/";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
        dialog.dismiss();
    }

    /**
     * Explains why a permission is needed using the string resource resId, and offers to open the
     * app's page in system settings.
     */
    public static void showPermissionDialog(Context context, int resId)
    {
        if (dialog != null)
        {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.permission_required));
        builder.setMessage(context.getString(resId));
        builder.setPositiveButton(context.getString(R.string.permission_goto), (dialog, id) -> openAppSettings(context, dialog, id));
        builder.setNegativeButton(context.getString(R.string.cancel), (dialog, id) -> {
            dialog.dismiss();
            DialogUtils.dialog = null;
        });
        builder.setOnDismissListener(dialog -> DialogUtils.dialog = null);

        dialog = builder.show();
    }

    /**
     * Targets this app's own details page by building a package URI from its package name.
     */
    private static void openAppSettings(Context context, final DialogInterface dialog, int id)
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getApplicationContext().getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
        dialog.dismiss();
        DialogUtils.dialog = null;
    }

    /**
     * Neither checks nor fills the slot, so it can open alongside another dialog. The title is
     * formatted with the model's short name, the caller's listener decides what Yes does, and No
     * only closes the dialog.
     */
    public static void showRestartDialog(Context context, DialogInterface.OnClickListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.restart, MonitorState.Companion.getModel().getShortName()));

        builder.setMessage(R.string.restart_message);
        builder.setPositiveButton(R.string.yes, listener);
        builder.setNegativeButton(R.string.no, (dialog, id) -> {
            dialog.dismiss();
        });
        builder.show();
    }

    /**
     * The context must implement ControlListener. If an overlay exists but has no view yet, a view is
     * attached to it before prompting. This dialog is not stored in the slot.
     */
    public static void showTextEntryDialog(Context context, OverlayInfo overlay)
    {
        if (dialog != null)
        {
            return;
        }

        final ControlListener controller = (ControlListener)context;

        if ((overlay != null) && (overlay.getOverlayView() == null))
        {
            controller.attachTextViewIfNeeded(false);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View promptsView = LayoutInflater.from(context).inflate(R.layout.layout_overlay_text_entry, null, false);

        final EditText overlayTextField = promptsView.findViewById(R.id.editText);
        // Prefills the field with the overlay's current tag, or with empty text when there is no
        // overlay.
        if (overlay != null)
        {
            overlayTextField.setText(overlay.getTag());
        }
        else
        {
            overlayTextField.setText("");
        }

        builder.setView(promptsView);
        // Cancel uses a listener that does nothing, and the button still closes the dialog.
        builder.setNegativeButton(R.string.cancel, DialogUtils::ignoreClick);
        builder.setPositiveButton(R.string.ok, (dialog, id) -> saveOverlayText(overlayTextField, controller, dialog, id));
        builder.show();
    }

    /**
     * Hands the typed text, which may be empty, to the controller; the dialog closes by itself
     * after the click.
     */
    private static void saveOverlayText(EditText enterOverlayTextView, ControlListener controlListener, DialogInterface dialog, int id)
    {
        String overlayText = enterOverlayTextView.getText().toString();
        controlListener.setUserText(overlayText);
    }

    private static void ignoreClick(DialogInterface dialog, int id)
    {
    }

    /**
     * Can be called from any thread; the context must be an Activity so the work can be posted to
     * its UI thread.
     */
    static void showProgressAsync(Context context, final String msg)
    {
        ((Activity)context).runOnUiThread(() -> showProgress(context, msg));
    }

    /**
     * Shows an indeterminate spinner with no title that the user cannot cancel, after closing any
     * previous one.
     */
    private static void showProgress(Context context, String msg)
    {
        dismissProgress(context);
        mProgressDialog = ProgressDialog.show(context, "", msg, true, false);
    }

    /**
     * Does nothing when no progress dialog exists or it is already hidden; the field keeps the old
     * reference either way.
     */
    static void dismissProgress(Context context)
    {
        if ((mProgressDialog != null) && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Closes the guarded dialog from any thread by posting the work to the Activity's UI thread.
     */
    static void dismissDialogAsync(Context context)
    {
        ((Activity)context).runOnUiThread(() -> dismissCurrentDialog());
    }

    /**
     * The slot is cleared only when the dialog is showing; a stored dialog that is hidden stays in
     * the slot.
     */
    private static void dismissCurrentDialog()
    {
        if ((dialog != null) && dialog.isShowing())
        {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Shows the job picker fragment, whose buttons and item clicks end the wait in confirmConnect.
     */
    private static void showJobList(boolean showAll, FragmentActivity context)
    {
        JobListDialogFragment df = JobListDialogFragment.newInstance(showAll);
        df.show(context.getSupportFragmentManager(), "JobListDialogF");
    }
}
