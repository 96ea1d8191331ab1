/*
 * Drives one update download at a time. start records the parameters, sets the static running
 * flag, and launches a DownloadThread. DownloadRequest calls back through the package-level static
 * accessors to check completion, report progress and finish. Completion and file details are
 * persisted in the app's private SharedPreferences per device under
 * "isComplete_UpdateFile_<device>", "UpdateFile_<device>_<version>" and
 * "UpdateFile_Version_<device>". Progress goes to the event manager and to the settings screen's
 * handler. The running flag is also read by CcuUpdater to refuse an update while a download is
 * active.
 */
package app.updater;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import app.settings.CollapsibleSettingsFragment;
import app.settings.SettingsViewModel;

import bluetooth.model.ProductModel;

import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.R;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDownloader {
    public String fileName;
    /**
     * These static fields are shared by all instances. Each start overwrites them, and
     * DownloadRequest reads them when storing the finished file.
     */
    public static String version;
    public static String deviceName;
    /**
     * Holds the context weakly so the downloader does not keep it reachable. Every preference and
     * toast helper dereferences it.
     */
    private WeakReference contextRef;
    private String requestPath;
    private int progress = 0;
    private Thread downloadThread;
    /**
     * Set by start and cleared in onDownloadFinished. It blocks a second start and makes
     * CcuUpdater.updaterBusy report busy.
     */
    public static boolean running = false;
    private SettingsViewModel callback;

    private boolean isUpdateComplete(String deviceName) {
        String updateFileName = "isComplete_UpdateFile_" + deviceName;
        SharedPreferences sharedPreferences = ((Context)this.contextRef.get()).getSharedPreferences("HQXLivestream", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(updateFileName, false);
    }

    /**
     * A complete file needs three things: a valid stored file for the model, its name without
     * ".swu" equal to the requested fileName without ".swu", and the completion flag set. For
     * example, "fw2.swu" matches a request for "fw2.swu" or "fw2".
     */
    private boolean hasCompleteFile(String deviceName) {
        File file = UpdateFiles.Companion.findUpdateFile((Context) contextRef.get(), ProductModel.parseModel(deviceName));
        if (file == null)
            return false;

        String sName = file.getName().replace(".swu", "");
        String sUFSName = fileName.replace(".swu", "");
        boolean isMatch = false;

        if (sName.equals(sUFSName) && sName.contains(sUFSName)) {
            boolean isComplete = isUpdateComplete(deviceName);
            if (file.exists() && isComplete) {
                isMatch = true;
            }
        }
        return isMatch;
    }

    private void showNoInternet() {
        Toast.makeText((Context) contextRef.get(), ((Context)contextRef.get()).getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        if (this.callback != null) {
            callback.getConnectionData().setValue(null);
        }
    }

    private void setUpdateComplete(String deviceName, boolean isComplete) {
        String shKeyName = "isComplete_UpdateFile_" + deviceName;
        SharedPreferences sharedPreferences = ((Context) contextRef.get()).getSharedPreferences("HQXLivestream", Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is on disk before the caller continues.
        sharedPreferences.edit().putBoolean(shKeyName, isComplete).commit();
    }

    private void storeFilePath(String deviceName, String version, File file) {
        String updateFileKey = "UpdateFile_" + deviceName + "_" + version;
        SharedPreferences sharedPreferences = ((Context) contextRef.get()).getSharedPreferences("HQXLivestream", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(updateFileKey, file.getAbsolutePath()).commit();
    }

    private void storeVersion(String deviceName, String version) {
        String updateVersionKey = "UpdateFile_Version_" + deviceName;
        SharedPreferences sharedPreferences = ((Context) contextRef.get()).getSharedPreferences("HQXLivestream", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(updateVersionKey, version).commit();
    }

    /**
     * The flag is reset to false before a new download. If the download is interrupted, the
     * partial file is not taken as complete later.
     */
    private boolean shouldDownload(String deviceName) {
        if (this.hasCompleteFile(deviceName))
            return false;

        this.setUpdateComplete(deviceName, false);
        return true;
    }

    /**
     * Clears the running state so another start can proceed. A failure deletes the given file, if
     * any, and shows the no-internet toast on the main thread, whatever caused it.
     */
    private void onDownloadFinished(boolean success, File file) {
        running = false;
        this.downloadThread = null;
        if (!success) {
            if (file != null)
                file.delete();
            new Handler(Looper.getMainLooper()).post(this::showNoInternet);
        }
    }

    private void notifyProgress(int fileProgress, String deviceName) {
        // Only changed percentages are acted on. setProgressValue(0) at the start of streaming
        // makes a first report of 0 a no-op.
        if (fileProgress != this.progress) {
            // At 100 the completion flag is persisted and no event-manager progress command is
            // sent. The UI handler still receives the 100 message below.
            if (fileProgress == 100) {
                setUpdateComplete(deviceName, true);
            } else {
                try {
                    JSONObject commandObject = new JSONObject();
                    commandObject.put("Key_Command_Type", "UpdateCommand");
                    commandObject.put("Progress", fileProgress);
                    MyApplication.eventManager.sendUpdateCommand(commandObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The handler message carries what=1, arg1 set to the percent, and the model name in
            // the data bundle.
            Message message = Message.obtain();
            message.what = 1;
            message.arg1 = fileProgress;
            Bundle bundle = new Bundle();
            bundle.putString("model", deviceName);
            message.setData(bundle);
            CollapsibleSettingsFragment.progressHandler.sendMessage(message);
            this.progress = fileProgress;
        }
    }

    public void start(Context context, SettingsViewModel callback, String deviceName, String version, String requestPath, String fileName) {
        // Ignored while a thread exists or the shared flag is set, so concurrent downloads are not
        // started.
        if (this.downloadThread == null && !running) {
            this.callback = callback;
            Thread downloader = new DownloadThread(this, context, requestPath, deviceName, fileName);
            running = true;

            this.requestPath = requestPath;
            this.deviceName = deviceName;
            this.fileName = fileName;
            this.version = version;
            this.contextRef = new WeakReference(context);
            downloader.start();
        }
    }

    /**
     * Static accessors that let DownloadRequest and DownloadThread reach this instance's private
     * state and helpers.
     */
    static WeakReference getContextRef(UpdateDownloader downloader) {
        return downloader.contextRef;
    }

    static String getRequestPath(UpdateDownloader downloader) {
        return downloader.requestPath;
    }

    static void setProgressValue(UpdateDownloader downloader, int progress) {
        downloader.progress = progress;
    }

    static void storeFilePathFor(UpdateDownloader downloader, String deviceName, String version, File file) {
        downloader.storeFilePath(deviceName, version, file);
    }

    static void storeVersionFor(UpdateDownloader downloader, String deviceName, String version) {
        downloader.storeVersion(deviceName, version);
    }

    static boolean checkDownloadNeeded(UpdateDownloader downloader, String deviceName) {
        return downloader.shouldDownload(deviceName);
    }

    static void finishDownload(UpdateDownloader downloader, boolean success, File file) {
        downloader.onDownloadFinished(success, file);
    }

    static void reportProgress(UpdateDownloader downloader, int progress, String deviceName) {
        downloader.notifyProgress(progress, deviceName);
    }
}
