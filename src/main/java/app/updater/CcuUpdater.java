/*
 * Runs an over-the-air update of the connected monitor. startUpdate first sends a CaptureCommand,
 * then runs gate checks for storage, connection, authentication, a busy downloader or uploader,
 * and the static enabled flag. It then finds the stored update file for the monitor's model, reads
 * the file's version from preferences, and compares it with the monitor's version. Depending on
 * protocol and model, it then refuses the update, sends a delete-then-size command pair, or sends
 * a single UpdateCommand. Failure paths log through AnalyticsLogger, and cancelUpdate clears the
 * shared enabled flag so later attempts stop at the gate checks.
 */
package app.updater;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.analytics2.AnalyticsLogger;
import app.media.AppPreferences;
import capabilities.Capabilities;
import app.ui.SseVersion;

import bluetooth.model.MonitorState;
import bluetooth.model.ProductModel;

import com.jalrerel.hqxlivestream.DialogUtils;
import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.ReelCommand.BaseCommand;
import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;

import java.io.File;

import org.json.JSONException;
import com.android.volley.Request;

public abstract class CcuUpdater {

    /**
     * Gate read by startUpdate. Once cancelUpdate sets it false, every later startUpdate fails its
     * initial checks until something sets it back to true.
     */
    public static boolean enabled = true;

    /**
     * Returns true and logs an OTA failure when the command layer reports no authentication. The
     * storage and busy helpers below follow the same check-then-log shape.
     */
    private static boolean authFailed() {
        if (!AuthCommand.isAuthenticated()) {
            AnalyticsLogger.companion.getInstance().logOtaFail("Not authenticated with monitor");
            return true;
        }
        return false;
    }

    private static boolean storageFailed(Context context) {
        if (Capabilities.Companion.isStorageMissing(context)) {
            AnalyticsLogger.companion.getInstance().logOtaFail("No storage permissions");
            return true;
        }
        return false;
    }

    /**
     * Both flags are checked and their reasons are concatenated, so one log entry can hold both.
     * For example, when both are busy it logs "Downloader runningFile is transferring".
     */
    private static boolean updaterBusy() {
        boolean status = false;
        String logInfo = "";

        if (UpdateDownloader.running) {
            logInfo += "Downloader running";
            status = true;
        }
        if (FileUploader.uploading) {
            logInfo += "File is transferring";
            status = true;
        }

        if (status)
            AnalyticsLogger.companion.getInstance().logOtaFail(logInfo);
        return status;
    }

    /**
     * Shows the minimum-OTA-version dialog and disables further attempts. startUpdate posts this
     * to the main looper because it shows UI.
     */
    private static void cancelUpdate(Context context) {
        DialogUtils.showMinOtaVersionDialog(context);
        enabled = false;
    }

    /**
     * The primary code to trigger an update
     * <p>
     * Handles initial checks and parsing to start the update process
     */
    public static void startUpdate(Context context) {
        boolean canUpdate = true;
        //start initial run of state checks
        AuthCommand sender = new AuthCommand(context);
        // This GET is fired and not awaited. The authentication check below reads whatever state
        // exists at that moment.
        sender.sendCommand("CaptureCommand", Request.Method.GET, null);

        /*
        initial checks:
            storage perms, connected to machine, updater isn't busy, update is enabled
         */
        if (storageFailed(context)
            || !MyApplication.connectionManager.isConnected()
            || authFailed()
            || updaterBusy()
            || !enabled) {
            // The conditions short-circuit, so only the first failing helper logs its analytics
            // reason. A disconnected monitor logs nothing here and shows up only in the diagnostic
            // lines of the else branch.
            canUpdate = false;
        }

        if (canUpdate) {
            File fileToUpdate = null;
            // The version array is compared against the file's parsed version and the OTA
            // thresholds. The string form is only passed to analytics.
            Integer[] monitorVersion = MonitorState.Companion.getVersionNumbers();
            String monitorRev = MonitorState.Companion.getVersionString();
            ProductModel model = MonitorState.Companion.getModel();

            // Without a model there is no per-model update directory to search, so the attempt
            // ends here.
            if (model == null) {
                AnalyticsLogger.companion.getInstance().logOtaFail("No monitor found");
                return;
            }

            if (model != null)
                fileToUpdate = UpdateFiles.Companion.findUpdateFile(context, model);

            if (fileToUpdate == null) {
                AnalyticsLogger.companion.getInstance().logOtaFail("Update file not found");
                return;
            }

            // These initial values never reach the comparison, because either parsing replaces
            // them or the method returns.
            Integer[] fileVersion = new Integer[3];
            String fileVersionString = "-1.-1.-1";

            try {
                // The version is read from the JSON stored under the update file's name. A missing
                // record or key raises JSONException, which the second catch treats as an
                // incomplete download.
                fileVersionString = AppPreferences.getJsonValue(context, fileToUpdate.getName()).getString("version");
                fileVersion = SseVersion.parse(fileVersionString);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("CCUUpdater", "Invalid version number. File likely not complete");
                return;
            }

            // A positive comparison means the file is ahead of the monitor. An equal or older file
            // falls to the else branch and is logged as a success.
            if (SseVersion.compareVersions(fileVersion, monitorVersion) > 0) {
                //monitor is below the minimum OTA version and isn't on the test OTA version
                if (SseVersion.compareVersions(monitorVersion, SseVersion.OTA_VERSION_TEST.getVersion()) != 0
                        && SseVersion.compareVersions(monitorVersion, SseVersion.OTA_VERSION.getVersion()) == -1) {
                    // The dialog must be shown on the UI thread, and startUpdate does not require
                    // being called there, so the cancel is posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(() -> cancelUpdate(context));
                    AnalyticsLogger.companion.getInstance().logOtaStatus("Fail",
                            model.getShortName(),
                            monitorRev, "",
                            fileToUpdate.getName(),
                            "",
                            fileVersionString,
                            "Monitor version too low");
                    return;
                }

                if (fileToUpdate.exists()) {
                    // Monitors on any protocol other than v7 that are not the CSXVIA model use the
                    // two-command sequence. v7 monitors and CSXVIA take a single UpdateCommand.
                    if (!MonitorState.Companion.getProtocolVersion().equals("v7")
                            && !ProductModel.matchesModel(model.toString(), ProductModel.CSXVIA.toString())) {
                        Bundle args = new Bundle();
                        //step 1, delete the file from the monitor
                        args.putString("KeyFile", "/mnt/ccu-data/misc/mobile_updates/" + fileToUpdate.getName());
                        new AuthCommand(context).sendCommand("DeleteCommand", Request.Method.PUT, args);

                        try {
                            // This 100 ms pause blocks the calling thread and spaces the delete
                            // from the size command that follows. An interrupt just ends the wait
                            // early.
                            Thread.sleep(100);
                        } catch (InterruptedException ignored) {
                        }

                        //step 2, give the monitor the size of the file
                        Bundle updateBundle = new Bundle();
                        updateBundle.putString("KeyFile", fileToUpdate.getAbsolutePath());
                        updateBundle.putString("KeyDevice", model.toString());
                        new AuthCommand(context).sendCommand("UpdateFileSizeCommand", Request.Method.PUT, updateBundle);
                    } else {
                        Bundle updateBundle = new Bundle();
                        updateBundle.putString("KeyFile", fileToUpdate.getAbsolutePath());
                        updateBundle.putString("KeyDevice", model.toString());
                        // A start offset of 0 sends the file from its first byte. The version
                        // string travels with the command.
                        updateBundle.putInt("KeyStart", 0);
                        updateBundle.putString("version", fileVersionString);
                        new AuthCommand(context).sendCommand("UpdateCommand", Request.Method.GET, BaseCommand.wrapBundle(updateBundle));
                    }
                }
            } else {
                Log.i("CCUUpdater", "Update not required");
                AnalyticsLogger.companion.getInstance().logOtaSuccess("Update not required");
            }
        } else {
            // The checks are re-evaluated here only for logging. Note that the last line prints
            // true when the enabled flag is off.
            Log.i("CCUUpdater", "Failed init checks, if any of the below are true, that's why.");
            Log.i("CCUUpdater", "Check Storage: " + Capabilities.Companion.isStorageMissing(context));
            Log.i("CCUUpdater", "Check Auth: " + !AuthCommand.isAuthenticated());
            Log.i("CCUUpdater", "Check updater: " + (UpdateDownloader.running || FileUploader.uploading));
            Log.i("CCUUpdater", "Can update: " + !(enabled));
        }
    }
}
