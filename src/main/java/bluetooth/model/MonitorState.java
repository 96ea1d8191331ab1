/*
 * Keeps process-wide state about the connected monitor in static fields: two LiveData holding raw
 * JSON strings from two info sources, a ready flag, a mode number and a device name. The
 * InfoAccessor companion is the access path. setCs65xInfo and setMonitorInfo store the strings and
 * set ready to true once both are present, while every getter re-parses the stored JSON on each
 * call. getProtocolVersion picks "v7" when the monitor info holds a "data" object and "v1"
 * otherwise, getData returns the matching JSON, and the model, serial, name and version getters
 * read keys from it. reset returns every field to its initial value.
 */
package bluetooth.model;

import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;

import app.analytics2.AnalyticsLogger;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public abstract class MonitorState {
    /**
     * Plain int with no bounds check; reset sets 0, and isModeOne tests for 1.
     */
    private static int mode;
    public static final InfoAccessor Companion = new InfoAccessor(null);
    /**
     * Raw JSON string used as the data source when the protocol is v1.
     */
    private static final MutableLiveData cs65xInfo = new MutableLiveData();
    /**
     * Raw JSON string whose "data" object decides that the protocol is v7.
     */
    private static final MutableLiveData monitorInfo = new MutableLiveData();
    /**
     * Starts false and becomes true only through the setters, once both info strings are present.
     */
    private static final MutableLiveData ready = new MutableLiveData(false);
    /**
     * v7 override for the network name; the empty string means "use the JSON deviceName".
     */
    private static String deviceName = "";

    public static final MutableLiveData getCs65xInfoLiveData() {
        return MonitorState.cs65xInfo;
    }

    public static final MutableLiveData getMonitorInfoLiveData() {
        return MonitorState.monitorInfo;
    }

    public static final int getMode() {
        return MonitorState.mode;
    }

    public static final String getDeviceName() {
        return MonitorState.deviceName;
    }

    public static final MutableLiveData getReadyLiveData() {
        return MonitorState.ready;
    }

    public static final void setMode(int i) {
        MonitorState.mode = i;
    }

    public static final void setDeviceName(String s) {
        MonitorState.deviceName = s;
    }

    public static final class InfoAccessor {
        private InfoAccessor() {
        }

        public InfoAccessor(DefaultConstructorMarker marker) {
            this();
        }

        public final MutableLiveData getReady() {
            return MonitorState.getReadyLiveData();
        }

        /**
         * Returns "v7" only if the monitor info parses and has a "data" object; otherwise the
         * exception leaves "v1". Examples: '{"data":{}}' gives v7, '{"ssid":"x"}' gives v1, and a
         * null value parses as "{}" and gives v1.
         */
        public final String getProtocolVersion() {
            String version = "v1";
            try {
                String info = (String) this.getMonitorInfo().getValue();
                new JSONObject(info == null ? "{}" : info).getJSONObject("data");
                version = "v7";
            } catch (JSONException ignored) {
            }
            return version;
        }

        public final JSONObject getData() {
            try {
                JSONObject data;
                JSONObject json;
                // With neither string set, an empty object is returned, so the key lookups in
                // callers throw JSONException and they fall back to their defaults.
                if (this.getCs65xInfo().getValue() == null && this.getMonitorInfo().getValue() == null) {
                    return new JSONObject();
                }
                String version = this.getProtocolVersion();
                if (!Intrinsics.areEqual(version, "v1")) {
                    if (!Intrinsics.areEqual(version, "v7")) {
                        return new JSONObject();
                    }
                    String info = (String)this.getMonitorInfo().getValue();
                    if (info == null) {
                        info = "{}";
                    }
                    JSONObject jSONObject = new JSONObject(info);
                    try {
                        // The "data" object is preferred, and if it is absent the whole parsed
                        // object is used.
                        data = jSONObject.getJSONObject("data");
                        Intrinsics.checkNotNullExpressionValue(data, "data.getJSONObject(InfoCommand.KEY_DATA)");
                    }
                    catch(JSONException ignored) {
                        data = jSONObject;
                    }
                    return data;
                }
                try {
                    // v1 reads the other string; a missing or malformed value becomes an empty
                    // object instead of throwing.
                    String cs65x = (String)this.getCs65xInfo().getValue();
                    json = new JSONObject((cs65x == null ? "{}" : cs65x));
                }
                catch(JSONException ignored) {
                    json = new JSONObject();
                }
                return json;
            } catch (Throwable thrown) {
                // Rethrows whatever escaped, unwrapped, as an undeclared checked or unchecked
                // throwable.
                throw sneakyThrow(thrown);
            }
        }

        public final boolean isXvia() {
            return this.getModel() == ProductModel.CSXVIA;
        }

        public final boolean isVersionTwo() {
            // getVersionNumbers()[0] is the major version, and it is -1 when unknown, so that case
            // returns false.
            return !this.isXvia() && this.getVersionNumbers()[0] == 2;
        }

        public final boolean hasInfo() {
            return this.getCs65xInfo().getValue() != null || this.getMonitorInfo().getValue() != null;
        }

        public final boolean isModeOne() {
            return this.getMode() == 1;
        }

        /**
         * v1 reads "source" and v7 reads "hardware". A missing key becomes "Unknown", which
         * parseModel turns into UNKNOWN.
         */
        public final ProductModel getModel() {
            String modelString;
            try {
                JSONObject json = this.getData();
                String version = this.getProtocolVersion();
                if (Intrinsics.areEqual(version, "v1")) {
                    modelString = json.getString("source");
                    Intrinsics.checkNotNullExpressionValue(modelString, "json.getString(GetCS65xInfoCommand.KEY_SOURCE)");
                }
                else {
                    modelString = "Unknown";
                    if (Intrinsics.areEqual(version, "v7")) {
                        modelString = json.getString("hardware");
                        Intrinsics.checkNotNullExpressionValue(modelString, "json.getString(InfoCommand.KEY_HARDWARE)");
                    }
                }
            }
            catch(JSONException ignored) {
                modelString = "Unknown";

            }
            ProductModel productModel = ProductModel.parseModel(modelString);
            Intrinsics.checkNotNullExpressionValue(productModel, "getEnum(modelString)");
            return productModel;
        }

        public final String getSerialNumber() {
            String serialNumber;
            try {
                JSONObject json = this.getData();
                // Same key in both formats; a missing key returns the empty string.
                serialNumber = json.getString("serialNumber");
                Intrinsics.checkNotNullExpressionValue(serialNumber, "json.getString(GetCS65xI…ommand.KEY_SERIAL_NUMBER)");
                return serialNumber;
            }
            catch(JSONException ignored) {
                serialNumber = "";
            }
            return serialNumber;
        }

        public final String getNetworkName() {
            String name;
            try {
                JSONObject json = this.getData();
                String version = this.getProtocolVersion();
                if (Intrinsics.areEqual(version, "v1")) {
                    name = json.getString("ssid");
                    Intrinsics.checkNotNullExpressionValue(name, "json.getString(GetCS65xInfoCommand.KEY_SSID)");
                    return name;
                }
                name = "";
                if (Intrinsics.areEqual(version, "v7")) {
                    // In v7, a non-empty name set through setDeviceName wins over the JSON
                    // "deviceName"; in v1 the "ssid" is used instead.
                    if (!Intrinsics.areEqual(this.getDeviceName(), "")) {
                        return this.getDeviceName();
                    }
                    name = json.getString("deviceName");
                    Intrinsics.checkNotNullExpressionValue(name, "json.getString(InfoCommand.KEY_DEVICE_NAME)");
                    return name;
                }
            }
            catch(JSONException ignored) {
                name = "";
            }
            return name;
        }

        public final String getDeviceName() {
            return MonitorState.getDeviceName();
        }

        /**
         * Defaults to three -1 entries. v1 fills only the major number: "version" "3" gives
         * [3,-1,-1]. v7 splits the running tag on dots: "2.4.1" gives [2,4,1], so the array length
         * equals the number of parts. A JSONException from a missing key keeps whatever array was
         * set before it.
         */
        public final Integer[] getVersionNumbers() {
            Integer[] versions = new Integer[3];
            for (int i = 0; i < 3; ++i) {
                versions[i] = -1;
            }
            // getData is called outside the try, so its failures propagate to the caller.
            JSONObject json = this.getData();
            try {
                String version = this.getProtocolVersion();
                if (Intrinsics.areEqual(version, "v1")) {
                    versions[0] = Integer.parseInt(json.getString("version"));
                }
                else if (Intrinsics.areEqual(version, "v7")) {
                    String tag = json.getJSONObject("versions").getJSONObject("running").getString("tag");
                    Intrinsics.checkNotNullExpressionValue(tag, "json.getJSONObject(InfoC…ring(InfoCommand.KEY_TAG)");
                    Iterable parts = StringsKt.split(tag, new String[]{"."}, false, 0);
                    Collection numbers = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
                    for(Object part: parts) {
                        numbers.add(Integer.parseInt(((String)part)));
                    }
                    versions = (Integer[])numbers.toArray(new Integer[0]);
                }
            }
            catch(NumberFormatException ignored) {
                // The running tag is not numeric; try the fallback tag instead
                try {
                    // A running tag such as "2.4.1-beta" fails parsing, so this fallback tag is
                    // split the same way. If that also fails, the fixed value [2,0,0] is used.
                    String fallbackTag = json.getJSONObject("versions").getJSONObject("fallback").getString("tag");
                    Intrinsics.checkNotNullExpressionValue(fallbackTag, "json.getJSONObject(InfoC…ring(InfoCommand.KEY_TAG)");
                    Iterable fallbackParts = StringsKt.split(fallbackTag, new String[]{"."}, false, 0);
                    Collection fallbackNumbers = new ArrayList(CollectionsKt.collectionSizeOrDefault(fallbackParts, 10));
                    for(Object part: fallbackParts) {
                        fallbackNumbers.add(Integer.parseInt(((String)part)));
                    }
                    versions = (Integer[])fallbackNumbers.toArray(new Integer[0]);
                    Log.i("CurrentMonitor", "NFE: " + json.getJSONObject("versions"));
                }
                catch(Exception exception) {
                    versions = new Integer[]{2, 0, 0};

                    exception.printStackTrace();
                    Log.i("CurrentMonitor", "Still failed to use backup " + Unit.INSTANCE);
                }
            }
            catch(JSONException ignored) {
            }
            if(versions == null) {
                Integer[] defaults = new Integer[3];
                for (int i = 0; i < 3; ++i) {
                    defaults[i] = -1;
                }

                return defaults;
            }

            return versions;
        }

        public final String getVersionString() {
            // v1 returns "version" and v7 returns the running tag; a missing key prints the trace
            // and returns the empty string.
            JSONObject json = this.getData();
            try {
                String version = this.getProtocolVersion();
                if (Intrinsics.areEqual(version, "v1")) {
                    String versionString = json.getString("version");
                    Intrinsics.checkNotNullExpressionValue(versionString, "json.getString(GetCS65xInfoCommand.KEY_VERSION)");
                    return versionString;
                }
                if (!Intrinsics.areEqual(version, "v7")) {
                    return "";
                }
                String tag = json.getJSONObject("versions").getJSONObject("running").getString("tag");
                Intrinsics.checkNotNullExpressionValue(tag, "json.getJSONObject(InfoC…ring(InfoCommand.KEY_TAG)");
                return tag;
            }
            catch(JSONException exception) {
                exception.printStackTrace();
            }
            return "";
        }

        public final String getUpdateRevision() {
            try {
                // CSXVIA models and v1 data return the empty string. v7 needs an integer
                // "updateRevision", and a missing key's JSONException reaches the caller through
                // sneakyThrow.
                if (this.getModel() == ProductModel.CSXVIA) {
                    return "";
                }
                String version = this.getProtocolVersion();
                if (!Intrinsics.areEqual(version, "v1")) {
                    String revision = Integer.toString(this.getData().getInt("updateRevision"));
                    Intrinsics.checkNotNullExpressionValue(revision, "toString(getData().getInt(\"updateRevision\"))");
                    return revision;
                }
                return "";
            }
            catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        public final int getMode() {
            return MonitorState.getMode();
        }

        public final void reset() {
            // Clears both info values, forces ready to false, and resets the device name and mode,
            // so the next connection starts from scratch.
            this.getCs65xInfo().setValue(null);
            this.getMonitorInfo().setValue(null);
            MonitorState.getReadyLiveData().setValue(false);
            this.setDeviceName("");
            this.setMode(0);
        }

        public final void setCs65xInfo(String s) {
            Intrinsics.checkNotNullParameter(s, "cs65xInfo");
            Log.i("CurrentMonitor", "Setting cs65xmonitor info");
            // The handshake calls this off the main thread, where setValue would throw.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                this.getCs65xInfo().setValue(s);
            } else {
                this.getCs65xInfo().postValue(s);
            }
            // Ready becomes true only if it currently reads false, the new string is non-empty and
            // the monitor info is already set. Any other case, including a repeat call while ready
            // is already true, posts false. Because postValue is asynchronous, the ready value
            // read here can lag behind earlier posts.
            if (Intrinsics.areEqual(MonitorState.getReadyLiveData().getValue(), false) && !Intrinsics.areEqual(s, "") && this.getMonitorInfo().getValue() != null) {
                MonitorState.getReadyLiveData().postValue(true);
                // Logged on the same path that posts ready as true.
                AnalyticsLogger.companion.getInstance().logConnectionStart();
                Log.i("CurrentMonitor", "All info received");
                return;
            }
            MonitorState.getReadyLiveData().postValue(false);
        }

        public final void setMonitorInfo(String s) {
            Intrinsics.checkNotNullParameter(s, "info");
            Log.i("CurrentMonitor", "Setting monitor info");
            // Uses setValue directly, so unlike setCs65xInfo this must be called on the main
            // thread.
            this.getMonitorInfo().setValue(s);
            // Mirror of the check in setCs65xInfo, here requiring the other string to be non-null.
            if (Intrinsics.areEqual(MonitorState.getReadyLiveData().getValue(), false) && !Intrinsics.areEqual(s, "") && this.getCs65xInfo().getValue() != null) {
                MonitorState.getReadyLiveData().postValue(true);
                AnalyticsLogger.companion.getInstance().logConnectionStart();
                Log.i("CurrentMonitor", "All info received");
                return;
            }
            MonitorState.getReadyLiveData().postValue(false);
        }

        public final void setMode(int i) {
            MonitorState.setMode(i);
        }

        public final void setDeviceName(String s) {
            // Rejects null so that getNetworkName's comparison with "" works.
            Intrinsics.checkNotNullParameter(s, "<set-?>");
            MonitorState.setDeviceName(s);
        }

        public final MutableLiveData getCs65xInfo() {
            return MonitorState.getCs65xInfoLiveData();
        }

        public final MutableLiveData getMonitorInfo() {
            return MonitorState.getMonitorInfoLiveData();

        }

        // Rethrows checked exceptions without declaring them
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased, so the throwable is thrown unchanged. The RuntimeException
            // return type lets callers write "throw sneakyThrow(...)" to satisfy the compiler.
            throw (T) thrown;
        }
    }
}
