/*
 * Backs the settings screen. The constructor reads the app's version name and takes a one-time
 * snapshot of several AppPreferences values. Most getters and all save methods instead go straight
 * to AppPreferences with a caller-supplied Context, so they see current stored values rather than
 * that snapshot. getDeviceModel and getSerialNumber prefer live values from MonitorState and fall
 * back to the JSON of the last connected settings. Four LiveData holders are exposed for
 * observers; in this class only resultData is written, through postResult.
 */
package app.settings;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import bluetooth.model.MonitorState;

import bluetooth.model.ProductModel;

import app.download.DownloadProgress;
import app.media.AppPreferences;

public class SettingsViewModel extends AndroidViewModel {

    /**
     * Raw-typed, so observers of getConnectionData receive untyped values and must cast them.
     */
    private final MutableLiveData connectionData = new MutableLiveData();
    private final MutableLiveData<JSONObject> resultData = new MutableLiveData<>();
    private final MutableLiveData<DownloadProgress> statusData = new MutableLiveData<>();
    private JSONArray serverList;
    private String appVersion,
            token,
            settingsJson,
            serialNumber,
            lastError;
    private HashSet cameraSet,
            deviceSet;
    private boolean isConnected,
            hasAnalytics,
            hasGa,
            hasTilt,
            hasHideUi,
            hasAutoPhotos,
            hasBlur;
    private int orientation,
            deviceCount,
            batteryLevel,
            resolution,
            cameraIndex,
            fovIndex;
    private final MutableLiveData<DownloadProgress> alertData = new MutableLiveData<>();

    public SettingsViewModel(Application application) {
        super(application);

        // String.valueOf turns a null versionName into the text "null"; if the package lookup
        // fails, the stack trace is printed and appVersion stays null.
        try {
            appVersion = String.valueOf(application.getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Read once here; the save methods below write to AppPreferences only, so these fields do
        // not change after construction.
        serverList = AppPreferences.getLastConnectedArray(application);
        settingsJson = AppPreferences.getLastConnectedSettings(application);
        deviceCount = AppPreferences.getAutoDownload(application);
        deviceSet = AppPreferences.getBluetoothList(application);
        batteryLevel = AppPreferences.getCount(application);
        serialNumber = AppPreferences.getCurrentJobPath(application);
        isConnected = AppPreferences.isDataDownload(application);
        orientation = AppPreferences.getDate(application);
        resolution = AppPreferences.getDaysBeforeDelete(application);
        cameraSet = AppPreferences.getDeviceList(application);
        cameraIndex = AppPreferences.getDisplayMode(application);
        hasAnalytics = AppPreferences.isGaFirstTime(application);
        hasGa = AppPreferences.isLegacyMode(application);
        hasTilt = AppPreferences.isHideUI(application);
        lastError = AppPreferences.getPin(application);
        hasHideUi = AppPreferences.isRecycleBinEnabled(application);
        hasAutoPhotos = AppPreferences.isTiltKeyEnabled(application);
        hasBlur = AppPreferences.isAnalyticsEnabled(application);
        fovIndex = AppPreferences.getQualityBitrate(application);
    }

    /**
     * The live MonitorState model wins; otherwise the "source" string is read from the stored
     * settings JSON. Missing JSON, malformed JSON or a missing key all give null, and only a found
     * string reaches parseModel.
     */
    ProductModel getDeviceModel() {
        String model;
        if (MonitorState.Companion.getModel() != null) {
            return MonitorState.Companion.getModel();
        }
        if (settingsJson != null) {
            try {
                JSONObject properties = new JSONObject(settingsJson);
                model = properties.getString("source");
            } catch (JSONException e) {
                model = null;
            }
        } else {
            model = null;
        }
        if (model == null) return null;
        return ProductModel.parseModel(model);
    }

    String getSerialNumber() {
        // Same fallback order as getDeviceModel, but every failure returns an empty string rather
        // than null.
        if (MonitorState.Companion.getSerialNumber() != null) {
            return MonitorState.Companion.getSerialNumber();
        }
        if (settingsJson != null) {
            try {
                JSONObject properties = new JSONObject(settingsJson);
                return properties.getString("serialNumber");
            } catch (JSONException e) {
                return "";
            }
        }
        return "";
    }

    void saveCount(Context con, int number) { AppPreferences.setCount(con, number); }

    void saveDate(Context con, int selectedDate) {
        AppPreferences.setDate(con, selectedDate);
    }

    void saveDisplayMode(Context con, int mode) { AppPreferences.setDisplayMode(con, mode); }

    void saveTiltKey(Context con, boolean enabled) {
        AppPreferences.setTiltKey(con, enabled);
    }

    void saveQualityLevel(Context con, int quality) { AppPreferences.setQualityLevel(con, quality); }

    /**
     * Reads storage on each call, not the constructor's snapshot.
     */
    int getAutoDownload(Context con) { return AppPreferences.getAutoDownload(con); }

    int getCount(Context con) { return AppPreferences.getCount(con); }

    String getAppVersion() { return appVersion; }

    int getDate(Context con) { return AppPreferences.getDate(con); }

    int getDisplayMode(Context con) {
        return AppPreferences.getDisplayMode(con);
    }

    public MutableLiveData<DownloadProgress> getStatusData() {
        return statusData;
    }

    public MutableLiveData<JSONObject> getResultData() {
        return resultData;
    }

    public MutableLiveData<DownloadProgress> getAlertData() {
        return alertData;
    }

    public MutableLiveData getConnectionData() {
        return connectionData;
    }

    // Maps the stored bitrate to its index in the quality list.
    int getQualityLevel(Context con) {
        // For example a stored 3000000 gives index 2, and any value not listed here gives 0.
        switch (AppPreferences.getQualityBitrate(con)) {
            case 2000000:
                return 1;
            case 3000000:
                return 2;
            case 4000000:
                return 3;
            default:
                return 0;
        }
    }

    public void postResult(JSONObject data) {
        // postValue hands the value to the main thread, so this may be called from a background
        // thread; several posts before that runs deliver only the last.
        resultData.postValue(data);
    }

    void saveAnalyticsEnabled(Context con, boolean enabled) { AppPreferences.setAnalyticsEnabled(con, enabled); }

    void saveHideUi(Context con, boolean enabled) {
        AppPreferences.setHideUI(con, enabled);
    }

    void saveBlurEnabled(Context con, boolean enabled) {
        AppPreferences.setBlurEnabled(con, enabled);
    }

    public void saveAutoDownload(Context con, int level) {
        AppPreferences.setAutoDownload(con, level);
    }
}
