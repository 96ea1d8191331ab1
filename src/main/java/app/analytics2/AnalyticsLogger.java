/*
 * Sends app usage events to Firebase Analytics, each a named event with a parameter bundle built
 * by ParametersBuilder. One instance is created lazily: companion.getInstance() reads
 * instanceLazy, whose factory returns the object held by InstanceHolder. That object's constructor
 * stores the analytics handle in the static firebaseAnalytics field, which every log method reads.
 * Most events carry a "category" grouping string plus either a counter of 1 or values from the
 * caller. Several also read the connected monitor's model and version numbers from
 * MonitorState.Companion and a local timestamp from formatTimestamp, and building the instance
 * writes the monitor model and versions to logcat.
 */
package app.analytics2;

import android.os.Build;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.firebase.ktx.Firebase;
import com.google.firebase.analytics.ktx.ParametersBuilder;
import com.google.firebase.analytics.ktx.AnalyticsKt;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import bluetooth.model.MonitorState;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;

public final class AnalyticsLogger {
    /**
     * Entry point for getInstance(); built through the public Companion constructor with a null
     * marker.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Static, so it is shared by every AnalyticsLogger object: the constructor assigns it and each
     * log method reads it. A later new AnalyticsLogger() overwrites it with the handle obtained
     * then.
     */
    private static FirebaseAnalytics firebaseAnalytics;
    /**
     * Kotlin lazy in its default synchronized mode, so InstanceFactory.invoke runs at most once,
     * on the first getValue() call, even with concurrent callers; later calls return the cached
     * logger.
     */
    private static final Lazy instanceLazy = LazyKt.lazy(InstanceFactory.INSTANCE);
    private final String buildNumber;
    private final String version;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Public overload that the outer class uses to build companion; the marker argument is
         * ignored and null is passed.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * The first call forces the lazy value, which constructs the logger and obtains the
         * analytics handle; the cast is needed because the raw Lazy returns Object.
         */
        public final AnalyticsLogger getInstance() {
            return (AnalyticsLogger) AnalyticsLogger.getInstanceLazy().getValue();
        }
    }

    /**
     * Holder idiom: the JVM runs this class's static initializer, and so the AnalyticsLogger
     * constructor, only when the class is first initialized, as happens when InstanceFactory reads
     * INSTANCE.
     */
    public static final class InstanceHolder {
        /**
         * Declared before INSTANCE, so analytics is already built by the time INSTANCE is assigned
         * during class initialization.
         */
        private static final AnalyticsLogger analytics = new AnalyticsLogger();
        public static final InstanceHolder INSTANCE = new InstanceHolder();

        private InstanceHolder() {
        }

        public final AnalyticsLogger getAnalytics() {
            return analytics;
        }
    }

    /**
     * Public, so it can also be called outside the lazy path; each call reassigns the static
     * firebaseAnalytics and writes the device info to logcat again.
     */
    public AnalyticsLogger() {
        this.version = "2.9.8";
        this.buildNumber = "348";
        // Must happen before any log method runs, because all of them read this static field and
        // throw while it is null.
        firebaseAnalytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
        // Reads MonitorState.Companion at construction time, so the model and versions it holds
        // when the singleton is first requested are what get logged.
        logDeviceInfo();
    }

    /**
     * Static accessor for the lazy holder; Companion.getInstance() goes through it, and calling
     * getValue() on it is what first constructs the logger.
     */
    public static final Lazy getInstanceLazy() {
        return instanceLazy;
    }

    /**
     * Debug output to logcat under the tag "Firebase Events" only; no analytics event is sent
     * here.
     */
    private final void logDeviceInfo() {
        StringBuilder message = new StringBuilder().append("Monitor Model Name ");
        MonitorState.InfoAccessor infoAccessor = MonitorState.Companion;
        Log.d("Firebase Events", message.append(infoAccessor.getModel().name()).toString());
        // Arrays.toString brackets and comma-separates the numbers, e.g. 1, 4, 0 gives "[1, 4,
        // 0]", unlike the dot-joined form sent with the photo and video events.
        String versions = Arrays.toString(infoAccessor.getVersionNumbers());
        // Throws NullPointerException if the result were null; a null array yields the text "null"
        // instead, so the check passes in that case.
        Intrinsics.checkNotNullExpressionValue(versions, "toString(this)");
        Log.d("Firebase Events", "Software version " + versions);
    }

    /**
     * Builds the wall-clock text for the "date" parameter in the device's default time zone; the
     * layout depends on the API level, so values from older and newer devices do not share one
     * format.
     */
    private final String formatTimestamp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // java.time needs API 26 (O); the pattern gives two-digit day and month, a four-digit
            // year followed by a dot, then 24-hour time with seconds.
            String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy. HH:mm:ss"));
            Intrinsics.checkNotNullExpressionValue(timestamp, "{\n            val curren…rmat(formatter)\n        }");
            return timestamp;
        }
        // Month name in the default locale, no seconds. hh gives the 12-hour value and "a"
        // appends the AM/PM marker.
        String legacyTimestamp = new SimpleDateFormat("MMM dd yyyy hh:mma").format(new Date());
        Intrinsics.checkNotNullExpressionValue(legacyTimestamp, "{\n            var date =…er.format(date)\n        }");
        return legacyTimestamp;
    }

    /**
     * Counter events send their category and a parameter named like the event with the long value
     * 1, so every occurrence carries the same value.
     */
    public final void logStrokeCreated() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        // If the static handle is still null, this throws UninitializedPropertyAccessException
        // naming firebaseAnalytics before any parameters are built.
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        // A fresh builder per call, so parameters from one event never appear in another;
        // getBundle() passes the collected key/value pairs to logEvent.
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        eventParamsBuilder.param("category", "Drawing Flow");
        eventParamsBuilder.param("stroke_created", 1L);
        analytics.logEvent("stroke_created", eventParamsBuilder.getBundle());
    }

    /**
     * strokeWidth is sent unchanged as a long under "stroke_width"; there is no range check, so
     * zero or negative widths go out as given.
     */
    public final void logStrokeSizeChanged(long strokeWidth) {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        eventParamsBuilder.param("category", "Drawing Flow");
        eventParamsBuilder.param("stroke_width", strokeWidth);
        analytics.logEvent("stroke_size_changed", eventParamsBuilder.getBundle());
    }

    /**
     * Drawing Flow counter; the event name and counter key are the same string.
     */
    public final void logDrawingUndo() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        eventParamsBuilder.param("category", "Drawing Flow");
        eventParamsBuilder.param("drawing_undo", 1L);
        analytics.logEvent("drawing_undo", eventParamsBuilder.getBundle());
    }

    /**
     * Counter under category "Quick Access Buttons", the same pattern used by the remote, text,
     * flip and sonde methods.
     */
    public final void logZeroMode() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        eventParamsBuilder.param("category", "Quick Access Buttons");
        eventParamsBuilder.param("zero_mode", 1L);
        analytics.logEvent("zero_mode", eventParamsBuilder.getBundle());
    }

    /**
     * Quick Access Buttons counter; event name and counter key are both access_remote.
     */
    public final void logAccessRemote() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        eventParamsBuilder.param("category", "Quick Access Buttons");
        eventParamsBuilder.param("access_remote", 1L);
        analytics.logEvent("access_remote", eventParamsBuilder.getBundle());
    }

    /**
     * Quick Access Buttons counter; event name and counter key are both add_text.
     */
    public final void logAddText() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        eventParamsBuilder.param("category", "Quick Access Buttons");
        eventParamsBuilder.param("add_text", 1L);
        analytics.logEvent("add_text", eventParamsBuilder.getBundle());
    }

    /**
     * Clear is grouped under "Drawing Flow", not the quick-access category used for zero mode,
     * remote access and text.
     */
    public final void logClear() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        eventParamsBuilder.param("category", "Drawing Flow");
        eventParamsBuilder.param("clear", 1L);
        analytics.logEvent("clear", eventParamsBuilder.getBundle());
    }

    /**
     * The color is sent as the raw long passed in, with no conversion, so its encoding is whatever
     * the caller uses.
     */
    public final void logColorChanged(long color) {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        eventParamsBuilder.param("category", "Drawing Flow");
        eventParamsBuilder.param("color_changed", color);
        analytics.logEvent("color_changed", eventParamsBuilder.getBundle());
    }

    /**
     * Writes an info line to logcat before sending. Both outputs read MonitorState.Companion at
     * call time, so they reflect the monitor state at that moment.
     */
    public final void logConnectionStart() {
        StringBuilder message = new StringBuilder().append("Connected to ");
        MonitorState.InfoAccessor infoAccessor = MonitorState.Companion;
        Log.i("Firebase Events", message.append(infoAccessor.getModel().name()).append(", ver:").append(infoAccessor.getVersionString()).toString());
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        eventParamsBuilder.param("category", "Connection");
        eventParamsBuilder.param("ccu_model", infoAccessor.getModel().name());
        // Sends getVersionString() as returned, while the photo and video events build
        // ccu_software from getVersionNumbers() instead.
        eventParamsBuilder.param("ccu_version", infoAccessor.getVersionString());
        analytics.logEvent("connection_start", eventParamsBuilder.getBundle());
    }

    /**
     * Drawing Flow counter using drawing_drawer_minimized as both the event name and the counter
     * key.
     */
    public final void logDrawerMinimized() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        eventParamsBuilder.param("category", "Drawing Flow");
        eventParamsBuilder.param("drawing_drawer_minimized", 1L);
        analytics.logEvent("drawing_drawer_minimized", eventParamsBuilder.getBundle());
    }

    /**
     * Each flag is sent as the string "true" or "false", not as a number; the date comes from
     * formatTimestamp, so its layout depends on the API level.
     */
    public final void logJobCreatedFiles(boolean addedCustomer, boolean addedAddress, boolean addedCity, boolean addedState, boolean addedPostal) {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        eventParamsBuilder.param("category", "Job Flow");
        eventParamsBuilder.param("added_customer", String.valueOf(addedCustomer));
        eventParamsBuilder.param("added_address", String.valueOf(addedAddress));
        eventParamsBuilder.param("added_city", String.valueOf(addedCity));
        eventParamsBuilder.param("added_state", String.valueOf(addedState));
        eventParamsBuilder.param("added_postal", String.valueOf(addedPostal));
        eventParamsBuilder.param("date", formatTimestamp());
        analytics.logEvent("job_created_files", eventParamsBuilder.getBundle());
    }

    /**
     * Carries no counter parameter, only the category and the date.
     */
    public final void logJobCreatedQuickAccess() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        eventParamsBuilder.param("category", "Job Flow");
        eventParamsBuilder.param("date", formatTimestamp());
        analytics.logEvent("job_created_quick_access", eventParamsBuilder.getBundle());
    }

    /**
     * Mirrors logJobCreatedFiles, but with edited_ keys and the event name job_edited.
     */
    public final void logJobEdited(boolean editedCustomer, boolean editedAddress, boolean editedCity, boolean editedState, boolean editedPostal) {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        eventParamsBuilder.param("category", "Job Flow");
        eventParamsBuilder.param("edited_customer", String.valueOf(editedCustomer));
        eventParamsBuilder.param("edited_address", String.valueOf(editedAddress));
        eventParamsBuilder.param("edited_city", String.valueOf(editedCity));
        eventParamsBuilder.param("edited_state", String.valueOf(editedState));
        eventParamsBuilder.param("edited_postal", String.valueOf(editedPostal));
        eventParamsBuilder.param("date", formatTimestamp());
        analytics.logEvent("job_edited", eventParamsBuilder.getBundle());
    }

    /**
     * Both numbers go out as strings via String.valueOf, e.g. 3 and 12.5 give "3" and "12.5". A
     * double of ten million or more switches to exponent form, e.g. "1.5E7", and NaN becomes
     * "NaN".
     */
    public final void logJobShare(int mediaCount, double totalMediaSize) {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        eventParamsBuilder.param("category", "Sharing Flow");
        eventParamsBuilder.param("num_media", String.valueOf(mediaCount));
        eventParamsBuilder.param("total_media_size", String.valueOf(totalMediaSize));
        eventParamsBuilder.param("job_share", 1L);
        analytics.logEvent("job_share", eventParamsBuilder.getBundle());
    }

    /**
     * Same parameters as logJobShare; only the counter key and the event name media_share differ.
     */
    public final void logMediaShare(int mediaCount, double totalMediaSize) {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        eventParamsBuilder.param("category", "Sharing Flow");
        eventParamsBuilder.param("num_media", String.valueOf(mediaCount));
        eventParamsBuilder.param("total_media_size", String.valueOf(totalMediaSize));
        eventParamsBuilder.param("media_share", 1L);
        analytics.logEvent("media_share", eventParamsBuilder.getBundle());
    }

    /**
     * The Kotlin null checks reject any null argument with an exception before anything is logged.
     * Callers must therefore pass all eight strings even for "Success", where seven of them are
     * discarded.
     */
    public final void logOtaStatus(String status, String ccuModel, String ccuVersion, String apiVersion, String updateFileName, String fileOrigin, String fileVersion, String statusMessage) {
        Intrinsics.checkNotNullParameter(status, "status");
        Intrinsics.checkNotNullParameter(ccuModel, "ccuModel");
        Intrinsics.checkNotNullParameter(ccuVersion, "ccuVersion");
        Intrinsics.checkNotNullParameter(apiVersion, "apiVersion");
        Intrinsics.checkNotNullParameter(updateFileName, "updateFileName");
        Intrinsics.checkNotNullParameter(fileOrigin, "fileOrigin");
        Intrinsics.checkNotNullParameter(fileVersion, "fileVersion");
        Intrinsics.checkNotNullParameter(statusMessage, "statusMessage");
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        // status is sent on every call, whatever its value.
        eventParamsBuilder.param("status", status);
        // Details are only reported for unsuccessful updates
        if (!Intrinsics.areEqual(status, "Success")) {
            // areEqual is exact and case-sensitive, so "success" or "Success " counts as
            // unsuccessful and adds these seven fields.
            eventParamsBuilder.param("ccu_model", ccuModel);
            eventParamsBuilder.param("ccu_version", ccuVersion);
            eventParamsBuilder.param("api_version", apiVersion);
            eventParamsBuilder.param("file_origin", fileOrigin);
            eventParamsBuilder.param("update_file_name", updateFileName);
            eventParamsBuilder.param("file_version", fileVersion);
            eventParamsBuilder.param("status_message", statusMessage);
        }
        analytics.logEvent("ota", eventParamsBuilder.getBundle());
    }

    /**
     * Shares the "ota" event name with logOtaStatus, but sends only status "Fail" and the message,
     * without model, version or file details.
     */
    public final void logOtaFail(String statusMessage) {
        Intrinsics.checkNotNullParameter(statusMessage, "statusMessage");
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        eventParamsBuilder.param("status", "Fail");
        eventParamsBuilder.param("status_message", statusMessage);
        analytics.logEvent("ota", eventParamsBuilder.getBundle());
    }

    /**
     * Same as logOtaFail with status "Success"; the message is sent here, whereas logOtaStatus
     * drops it on success.
     */
    public final void logOtaSuccess(String statusMessage) {
        Intrinsics.checkNotNullParameter(statusMessage, "statusMessage");
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        eventParamsBuilder.param("status", "Success");
        eventParamsBuilder.param("status_message", statusMessage);
        analytics.logEvent("ota", eventParamsBuilder.getBundle());
    }

    /**
     * Int values such as annotationStrokes and bitrate widen to long for ParametersBuilder.param,
     * while the two booleans go out as "true"/"false" strings.
     */
    public final void logPhotoCaptured(int bitrate, int annotationStrokes, boolean textAnnotation, boolean comment) {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        eventParamsBuilder.param("category", "Photo Capture");
        eventParamsBuilder.param("annotation_strokes", annotationStrokes);
        eventParamsBuilder.param("text_annotation", String.valueOf(textAnnotation));
        eventParamsBuilder.param("comment", String.valueOf(comment));
        eventParamsBuilder.param("bitrate", bitrate);
        MonitorState.InfoAccessor infoAccessor = MonitorState.Companion;
        eventParamsBuilder.param("ccu_model", infoAccessor.getModel().name());
        // Version numbers joined with "." and defaults for every other argument
        eventParamsBuilder.param("ccu_software", ArraysKt.joinToString(infoAccessor.getVersionNumbers(), ".", "", "", -1, "...", null));
        eventParamsBuilder.param("date", formatTimestamp());
        analytics.logEvent("photo_captured", eventParamsBuilder.getBundle());
    }

    /**
     * Drawing Flow counter, the counterpart of logDrawingUndo with its own event name
     * drawing_redo.
     */
    public final void logDrawingRedo() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        eventParamsBuilder.param("category", "Drawing Flow");
        eventParamsBuilder.param("drawing_redo", 1L);
        analytics.logEvent("drawing_redo", eventParamsBuilder.getBundle());
    }

    /**
     * Quick Access Buttons counter; event name and counter key are both screen_flip.
     */
    public final void logScreenFlip() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        eventParamsBuilder.param("category", "Quick Access Buttons");
        eventParamsBuilder.param("screen_flip", 1L);
        analytics.logEvent("screen_flip", eventParamsBuilder.getBundle());
    }

    /**
     * Quick Access Buttons counter; event name and counter key are both sonde_toggle.
     */
    public final void logSondeToggle() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        eventParamsBuilder.param("category", "Quick Access Buttons");
        eventParamsBuilder.param("sonde_toggle", 1L);
        analytics.logEvent("sonde_toggle", eventParamsBuilder.getBundle());
    }

    /**
     * Sends no counter and no caller data: only the category, the monitor model, the dot-joined
     * software version and the local timestamp.
     */
    public final void logPhotoTalkStart() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        eventParamsBuilder.param("category", "Photo Capture");
        MonitorState.InfoAccessor infoAccessor = MonitorState.Companion;
        eventParamsBuilder.param("ccu_model", infoAccessor.getModel().name());
        // With limit -1 nothing is truncated, so "..." is never appended; version numbers 1, 4, 0
        // give "1.4.0".
        eventParamsBuilder.param("ccu_software", ArraysKt.joinToString(infoAccessor.getVersionNumbers(), ".", "", "", -1, "...", null));
        eventParamsBuilder.param("date", formatTimestamp());
        analytics.logEvent("photo_talk_start", eventParamsBuilder.getBundle());
    }

    /**
     * Same fields as logPhotoTalkStart, but under category "Video Recording".
     */
    public final void logVideoRecordingStart() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        eventParamsBuilder.param("category", "Video Recording");
        MonitorState.InfoAccessor infoAccessor = MonitorState.Companion;
        eventParamsBuilder.param("ccu_model", infoAccessor.getModel().name());
        eventParamsBuilder.param("ccu_software", ArraysKt.joinToString(infoAccessor.getVersionNumbers(), ".", "", "", -1, "...", null));
        eventParamsBuilder.param("date", formatTimestamp());
        analytics.logEvent("video_recording_start", eventParamsBuilder.getBundle());
    }

    /**
     * fileName is null-checked first; the counts widen to long, and the two flags are sent as
     * strings.
     */
    public final void logPhotoTalkStop(String fileName, int bitrate, int micToggles, int strokes, int clears, int undos, int redos, boolean textAnnotation, boolean comment) {
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        eventParamsBuilder.param("category", "Photo Capture");
        eventParamsBuilder.param("file_name", fileName);
        eventParamsBuilder.param("bitrate", bitrate);
        MonitorState.InfoAccessor infoAccessor = MonitorState.Companion;
        eventParamsBuilder.param("ccu_model", infoAccessor.getModel().name());
        eventParamsBuilder.param("ccu_software", ArraysKt.joinToString(infoAccessor.getVersionNumbers(), ".", "", "", -1, "...", null));
        eventParamsBuilder.param("date", formatTimestamp());
        eventParamsBuilder.param("mic_toggles", micToggles);
        eventParamsBuilder.param("strokes", strokes);
        eventParamsBuilder.param("clears", clears);
        eventParamsBuilder.param("undos", undos);
        eventParamsBuilder.param("redos", redos);
        eventParamsBuilder.param("text_annotation", String.valueOf(textAnnotation));
        eventParamsBuilder.param("comment", String.valueOf(comment));
        analytics.logEvent("photo_talk_stop", eventParamsBuilder.getBundle());
    }

    /**
     * Adds pauses, resumes and videoSnapshots to the logPhotoTalkStop fields; the bundle is keyed,
     * so the order of param calls has no effect.
     */
    public final void logVideoRecordingStop(String fileName, int bitrate, int micToggles, int pauses, int resumes, int videoSnapshots, int strokes, int clears, int undos, int redos, boolean textAnnotation, boolean comment) {
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        ParametersBuilder eventParamsBuilder = new ParametersBuilder();
        eventParamsBuilder.param("category", "Video Recording");
        eventParamsBuilder.param("file_name", fileName);
        eventParamsBuilder.param("bitrate", bitrate);
        MonitorState.InfoAccessor infoAccessor = MonitorState.Companion;
        eventParamsBuilder.param("ccu_model", infoAccessor.getModel().name());
        eventParamsBuilder.param("ccu_software", ArraysKt.joinToString(infoAccessor.getVersionNumbers(), ".", "", "", -1, "...", null));
        eventParamsBuilder.param("date", formatTimestamp());
        eventParamsBuilder.param("pauses", pauses);
        eventParamsBuilder.param("mic_toggles", micToggles);
        eventParamsBuilder.param("resumes", resumes);
        eventParamsBuilder.param("videoSnapshots", videoSnapshots);
        eventParamsBuilder.param("strokes", strokes);
        eventParamsBuilder.param("clears", clears);
        eventParamsBuilder.param("undos", undos);
        eventParamsBuilder.param("redos", redos);
        eventParamsBuilder.param("text_annotation", String.valueOf(textAnnotation));
        eventParamsBuilder.param("comment", String.valueOf(comment));
        analytics.logEvent("video_recording_stop", eventParamsBuilder.getBundle());
    }
}
