/*
 * Reads and writes app settings and saved device records in one private SharedPreferences file.
 * Each method opens that file from the given Context and reads or writes one or a few keys.
 * Several key families are built by adding a prefix to the caller's key ("Key_", "Key_CS65X_",
 * "Key_Mac_", "json_", "dID_"), so a value can only be read back through the getter of the same
 * family as its setter. Some setters use commit, which writes to disk before returning; others use
 * apply, which updates memory at once and writes in the background. saveCurrentTimestamp and
 * isSessionExpired share one stored timestamp to time a session.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.ui.DebugToast;
import bluetooth.model.MonitorState;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;

// Stores miscellaneous data that needs to be kept in key-value pairs
public abstract class AppPreferences {

    private final static String TAG = "Preferences";
    /**
     * Name of the single preferences file every method here opens; renaming it would leave all
     * previously stored values unreachable.
     */
    private static final String PREFS_NAME = "HQXLivestream";
    /**
     * Written by setGaEnabled and also read by isLegacyMode, so the two share one stored flag.
     */
    private static final String GA_KEY = "GA";
    /**
     * Set to true only when setGaEnabled(true) runs; nothing in this class sets it back to false.
     */
    private static final String GA_FIRST_TIME_KEY = "GaFirstTime";

    /**
     * Holds a quality level name, not a number; setQualityLevel writes the name and
     * getQualityBitrate maps it to a bitrate.
     */
    private static final String QUALITY_KEY = "QualityKey";
    private static final String CONNECTION_SCREEN_KEY = "Key_ConnectionScreen";

    private static final String BETA_EMAIL = "BetaEmail";

    /**
     * String set of device entries; read by getDeviceList and extended by addDeviceToList.
     */
    private static final String DEVICE_LIST_KEY = "Key_DeviceList";
    private static final String DATE_KEY = "DateKey";
    private static final String COUNT_KEY = "CountKey";


    private static final String RECYCLE_KEY = "RecycleBinEnabled";

    private static final String AUTO_PHOTOS = "AutoPhotos";
    private static final String AUTO_DOWNLOAD_KEY = "AutoDownload";
    /**
     * Read with a default of 30 when nothing has been stored.
     */
    private static final String DDB_KEY = "DaysBeforeDelete";

    private static final String DATA_KEY = "DataDownload";

    private static final String TILT_KEY = "TiltKey";
    private static final String PIN_KEY = "Pin";
    private static final String DISPLAY_KEY = "DisplayKey";
    private static final String BLUR_KEY = "BlurKey";
    private static final String DD_KEY = "DrawingDelete";
    /**
     * Wall-clock milliseconds from the last saveCurrentTimestamp call, used by isSessionExpired.
     */
    private static final String PREV_TIMESTAMP = "PrevTimestamp";
    private static final String BLUETOOTH_KEY = "BluetoothList";
    private static final String HIDE_UI = "HideUI";
    private static final String ANALYTICS_KEY = "AnalyticsKey";
    /**
     * Holds deviceInfo as JSON text; saveLastConnected always writes it together with
     * LAST_CONNECTED_SETTINGS.
     */
    private static final String LAST_CONNECTED_INFO = "LastConnectedInfo";
    private static final String LAST_CONNECTED_SETTINGS = "LastConnectedSettings";
    private static final String LATEST_OTA_FILENAME = "LatestOTA";

    private static final String TOKEN_KEY = "Key_Token";

    private static final String CURRENT_JOB_PATH = "currentJobPath";

    // ****** GA Settings Getters ****** //
    public static Boolean isGaFirstTime(Context context) {
        // Returns false until setGaEnabled(true) has been called at least once.
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return preferences.getBoolean(GA_FIRST_TIME_KEY, false);
    }

    // ****** GA Settings Setters ****** //
    public static void setGaEnabled(Context context, boolean enabled) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(GA_KEY, enabled);
        // Enabling also raises the first-time flag, but disabling leaves it alone, so once true it
        // stays true through this class.
        if (enabled) {
            editor.putBoolean(GA_FIRST_TIME_KEY, true);
        }
        // commit blocks the calling thread until the write finishes.
        editor.commit();
    }

    public static int getDisplayMode(Context context) {
        // A null context yields 1, the same value returned when no mode has been stored.
        if (context == null)
            return 1;

        // Uses the application context rather than the given one; both resolve to the same named
        // preferences file.
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return preferences.getInt(DISPLAY_KEY, 1);
    }


    public static void setDisplayMode(Context context, int mode) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(DISPLAY_KEY, mode);
        editor.commit();
    }

    public static void setDrawingDelete(Context context, boolean enabled) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(DD_KEY, enabled);
        editor.commit();
    }

    public static boolean isDrawingDelete(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return preferences.getBoolean(DD_KEY, false);
    }

    public static void removeKey(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Adds the same "Key_" prefix as saveKeyValue, so this removes only that entry; a value
        // stored by saveCS65xValue under the same name remains, and getKeyValue can still return
        // it.
        preferences.edit().remove("Key_" + key).commit();
    }

    public static boolean isDataDownload(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return preferences.getBoolean(DATA_KEY, false);
    }

    /** The device's address: the fixed address unless "DeviceHost" is set. */
    public static String getDeviceHost(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // A stored value always replaces the default, even an empty one.
        return preferences.getString("DeviceHost", "192.168.8.1");
    }

    /** The update server's catalog URL: SuruRepository's URL unless "UpdateUrl" is set. */
    public static String getUpdateUrl(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return preferences.getString("UpdateUrl", app.updater.SuruRepository.Companion.getUrl());
    }

    /** The beta sign-up URL: the given sign-up address unless "SignUpUrl" is set. */
    public static String getSignUpUrl(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return preferences.getString("SignUpUrl", "https://api.example/v2/signup");
    }

    public static String getToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Returns an empty string, not null, when no token has been stored.
        return preferences.getString(TOKEN_KEY, "");
    }

    public static void setToken(Context context, String token) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        preferences.edit().putString(TOKEN_KEY, token).commit();
    }

    public static void saveDeviceId(Context context, String key, long value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Stored under "dID_" plus the key; getDeviceId must be given the same key to read it
        // back.
        preferences.edit().putLong("dID_" + key, value).commit();
    }

    public static long getDeviceId(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Returns 0 when nothing is stored, so a stored 0 cannot be told apart from a missing
        // entry.
        return preferences.getLong("dID_" + key, 0);
    }

    public static String getKeyValue(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Looks up the "Key_" entry first; null here means nothing was stored with saveKeyValue
        // under this key.
        String value = preferences.getString("Key_" + key, null);

        // Fall back to the CS65X-style key
        if (value == null) {
            // The fallback normalizes the key first, so "Front Door" is looked up as
            // "Key_CS65X_frontdoor"; if that is also missing the method returns null.
            value = getCs65xKey(context, key);
            if (value != null) {
                return value;
            }
        }

        return value;
    }

    public static void saveKeyValue(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        preferences.edit().
                putString("Key_" + key, value).
                commit();
    }

    public static void saveCS65xValue(Context context, String key, String value) {

        // Removes only space characters, then lowercases using the default locale; the same
        // normalization in getCs65xKey makes "Front Door" and "frontdoor" reach the same entry.
        key = key.replace(" ", "").toLowerCase();
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        preferences.edit().
                putString("Key_CS65X_" + key, value).
                commit();
    }

    public static String getCs65xKey(Context context, String key) {
        key = key.replace(" ", "").toLowerCase();

        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return preferences.getString("Key_CS65X_" + key, null);
    }

    public static void saveVersionModel(Context context, String key, String version, String model) {
        try {
            // The "json_" prefix pairs this writer with getJsonValue, which needs the same key
            // without the prefix.
            key = "json_" + key;
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            JSONObject json = new JSONObject();
            // Stores the pair as JSON text such as {"version":"1.2","model":"A"}; a null argument
            // makes that field absent from the object.
            json.put("version", version);
            json.put("model", model);

            preferences.edit().
                    putString(key, json.toString()).
                    commit();
        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and nothing is written.
            e.printStackTrace();
        }
    }

    public static JSONObject getJsonValue(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        try {
            // A missing key gives the empty default string, which fails to parse, so callers get
            // an empty object for both missing and unreadable entries.
            return new JSONObject(preferences.getString("json_" + key, ""));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void setBetaEmail(Context context, String email) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Leading and trailing whitespace is removed before saving; a null email throws before
        // anything is written.
        preferences.edit().putString(BETA_EMAIL, email.trim()).commit();
    }

    public static String getBetaEmail(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return preferences.getString(BETA_EMAIL, "");
    }

    public static HashSet getDeviceList(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The set returned by getStringSet must not be changed by callers, which is why
        // addDeviceToList copies it before adding.
        HashSet set = (HashSet) preferences.getStringSet(DEVICE_LIST_KEY, new HashSet<String>());
        DebugToast.showDebugToast(context, "Loading device list, size: " + set.size());
        for (int i = 0; i < set.size(); i++) {
            // Logs each entry with its index in the set's iteration order; that order is not
            // stable between loads.
            Log.i(TAG, "Loading Device list entry: " + i + ": " + set.toArray()[i]);
        }
        return set;
    }

    public static void addDeviceToList(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Copies the stored set so the new entry goes into a fresh set that is then written back;
        // adding a key already present leaves the contents unchanged but still commits.
        HashSet set = new HashSet(getDeviceList(context));
        set.add(key);
        preferences.edit().putStringSet(DEVICE_LIST_KEY, set).commit();
    }


    public static void setDate(Context context, int date) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(DATE_KEY, date);
        editor.commit();
    }

    public static int getDate(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Returns 0 when no date has been stored.
        return preferences.getInt(DATE_KEY, 0);
    }

    public static void setCount(Context context, int count) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(COUNT_KEY, count);
        editor.commit();
    }

    public static int getCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return preferences.getInt(COUNT_KEY, 0);
    }

    public static void saveCurrentTimestamp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // apply makes the new value visible to getPrevTimestamp at once, while the disk write
        // happens in the background.
        preferences.edit().putLong(PREV_TIMESTAMP, System.currentTimeMillis()).apply();
    }

    private static long getPrevTimestamp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return preferences.getLong(PREV_TIMESTAMP, 0);
    }

    public static boolean isRecycleBinEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Defaults to true when the flag has never been stored.
        return preferences.getBoolean(RECYCLE_KEY, true);
    }

    public static boolean isAnalyticsEnabled(Context context) {
        // A null context yields false, although a stored-value miss would yield true.
        if (context == null)
            return false;

        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return preferences.getBoolean(ANALYTICS_KEY, true);
    }

    public static boolean isAutoPhotos(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return preferences.getBoolean(AUTO_PHOTOS, true);
    }

    public static int getAutoDownload(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return preferences.getInt(AUTO_DOWNLOAD_KEY, 0);
    }

    public static int getDaysBeforeDelete(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Falls back to 30 when no value has been stored.
        return preferences.getInt(DDB_KEY, 30);
    }

    public static boolean isConnectionScreenShown(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return preferences.getBoolean(CONNECTION_SCREEN_KEY, false);
    }

    public static int getQualityBitrate(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // With nothing stored the level is "NormalQuality", which maps to 3000000.
        String qualityLevel = preferences.getString(QUALITY_KEY, "NormalQuality");
        // Kept when the stored name matches none of the four levels, so an unknown name yields
        // 800000, the same as "LowestQuality".
        int result = 800000;

        if (qualityLevel.equals("LowestQuality")) {
            result = 800000;
        } else if (qualityLevel.equals("LowQuality")) {
            result = 2000000;
        } else if (qualityLevel.equals("NormalQuality")) {
            result = 3000000;
        } else if (qualityLevel.equals("HighQuality")) {
            result = 4000000;
        }

        return result;
    }

    public static void setQualityLevel(Context context, int qualityLevel) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Indexes 0 to 3 map to the four level names; any other index writes nothing, but apply
        // still runs and the previous level is kept.
        switch (qualityLevel) {
            case 0:
                editor.putString(QUALITY_KEY, "LowestQuality");
                break;
            case 1:
                editor.putString(QUALITY_KEY, "LowQuality");
                break;
            case 2:
                editor.putString(QUALITY_KEY, "NormalQuality");
                break;
            case 3:
                editor.putString(QUALITY_KEY, "HighQuality");
                break;
        }
        editor.apply();
    }

    public static boolean isTiltKeyEnabled(Context context) {
        // A null context yields false, while a stored-value miss yields true.
        if (context == null)
            return false;

        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return preferences.getBoolean(TILT_KEY, true);
    }

    public static void setTiltKey(Context context, boolean enabled) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(TILT_KEY, enabled);
        editor.commit();
    }

    public static void setAutoDownload(Context context, int autoDownloadIndex) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(AUTO_DOWNLOAD_KEY, autoDownloadIndex);
        // apply writes in the background, so the new index is readable at once but may not yet be
        // on disk.
        editor.apply();
    }

    public static void setAnalyticsEnabled(Context context, boolean enabled) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ANALYTICS_KEY, enabled);
        editor.commit();
    }

    public static void setAutoPhotos(Context context, boolean enabled) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(AUTO_PHOTOS, enabled);
        editor.apply();
    }

    public static void setBlurEnabled(Context context, boolean enabled) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(BLUR_KEY, enabled);
        editor.apply();
    }

    public static boolean isBlurEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return preferences.getBoolean(BLUR_KEY, true);
    }

    public static void setHideUI(Context context, boolean hideEnabled) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(HIDE_UI, hideEnabled);
        editor.apply();
    }

    public static boolean isHideUI(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return preferences.getBoolean(HIDE_UI, false);
    }

    public static HashSet getBluetoothList(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Returns the stored set directly, without copying; callers must not change it.
        return (HashSet) preferences.getStringSet(BLUETOOTH_KEY, new HashSet<String>());
    }

    public static void saveMacValue(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The value is expected to be JSON text, since getMacJson parses the entry written under
        // the same "Key_Mac_" key.
        preferences.edit().
                putString("Key_Mac_" + key, value).
                commit();
    }

    public static JSONObject getMacJson(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        JSONObject json = new JSONObject();
        try {
            // A missing entry parses as "{}", giving an empty object; text that fails to parse
            // leaves the empty object created above and prints the stack trace.
            json = new JSONObject(preferences.getString("Key_Mac_" + key, "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public static String getLatestOTA(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Returns the raw stored string, or "{}" when nothing has been stored; parsing is left to
        // the caller.
        return preferences.getString(LATEST_OTA_FILENAME, "{}");
    }

    public static void setLatestOTA(Context context, String OfficialOTA) {
        // A null context makes the call do nothing.
        if (context == null) return;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        preferences.edit().putString(LATEST_OTA_FILENAME, OfficialOTA).apply();
    }

    public static void saveLastConnected(Context context, JSONObject deviceInfo, JSONObject devicePreferences) {
        // Nothing is saved when MonitorState has no CS65x info holder or deviceInfo is null;
        // devicePreferences is not checked and must be non-null.
        if (MonitorState.getCs65xInfoLiveData() == null
                || deviceInfo == null) {
            return;
        }

        Log.i(TAG, "Saving " + deviceInfo.toString());

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Both JSON strings go into one editor and one commit, so the stored info and settings are
        // always updated together.
        prefs.edit()
                .putString(LAST_CONNECTED_INFO, deviceInfo.toString())
                .putString(LAST_CONNECTED_SETTINGS, devicePreferences.toString())
                .commit();
    }

    public static JSONArray getLastConnectedArray(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Each entry defaults to "{}", so when nothing was saved the result is an array of two
        // empty objects.
        String deviceInfo = prefs.getString(LAST_CONNECTED_INFO, "{}");
        String devicePreferences = prefs.getString(LAST_CONNECTED_SETTINGS, "{}");
        JSONArray array = new JSONArray();
        try {
            JSONObject infoJSON = new JSONObject(deviceInfo);
            JSONObject settingsJSON = new JSONObject(devicePreferences);
            // Both objects are added only after both have parsed, so if either one fails the array
            // is returned empty instead of holding a single object.
            array.put(infoJSON);
            array.put(settingsJSON);

        } catch (JSONException e) {
            Log.d(TAG, "ccu info json parse exception.");
        }
        return array;
    }

    public static String getLastConnectedSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Returns the raw settings JSON text, or "{}" when nothing has been saved.
        return prefs.getString(LAST_CONNECTED_SETTINGS, "{}");
    }

    public static String getPin(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Returns the stored string, or a fixed default when no PIN has been stored.
        return preferences.getString(PIN_KEY, "0 0 0 0");
    }

    public static boolean isSessionExpired(Context context) {
        // With no stored timestamp this is 0, so the difference is the full current time and the
        // first call always reports an expired session.
        long prevTimestamp = getPrevTimestamp(context);
        long currTimestamp = System.currentTimeMillis();
        long difference = currTimestamp - prevTimestamp;

        // 30 minutes
        long limit = 30 * 60 * 1000;

        if (difference > limit) {
            // Only an expired check restarts the timer; if timestamps at 0 and 31 minutes are
            // checked, the second returns true and a check at 40 minutes then returns false.
            AppPreferences.saveCurrentTimestamp(context);
            return true;
        }

        return false;
    }

    public static void saveCurrentJobPath(Context context, CaptureJob captureJob) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Stores the path of the capture job's directory, read back by getCurrentJobPath.
        preferences.edit().putString(CURRENT_JOB_PATH, captureJob.getDir().getPath()).apply();
    }

    public static String getCurrentJobPath(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // When no path is stored the fixed string "doesn't exist" is returned instead of null, so
        // callers must check for that text.
        return preferences.getString(CURRENT_JOB_PATH, "doesn't exist");
    }

    public static boolean isLegacyMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Reads the same flag setGaEnabled writes, so calling setGaEnabled(true) also makes this
        // return true.
        return preferences.getBoolean(GA_KEY, false);
    }
}
