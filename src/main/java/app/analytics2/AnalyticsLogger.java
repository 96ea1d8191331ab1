package app.analytics2;

import android.os.Build;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import firebase.FirebaseHolder;
import tracking.EventParamsBuilder;
import tracking.FirebaseAnalyticsFactory;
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

/**
 * Sends app events to Firebase Analytics through one FirebaseAnalytics handle kept in a static
 * field. Get it from companion.getInstance(). Constructing another instance rebuilds that shared
 * handle and logs the device info again.
 */
public final class AnalyticsLogger {
    public static final Companion companion = new Companion(null);
    /**
     * Static, so every instance shares it. Only the constructor sets it, and each log method
     * throws while it is still null.
     */
    private static FirebaseAnalytics firebaseAnalytics;
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls to getInstance all receive
     * the same logger.
     */
    private static final Lazy instanceLazy = LazyKt.lazy(InstanceFactory.INSTANCE);
    private final String buildNumber;
    private final String version;

    public static final class Companion {
        private Companion() {
        }

        /**
         * The static field builds the companion through this constructor and passes null as the
         * marker.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * The first call runs the constructor, so the Firebase handle is created and MonitorState
         * is read at that moment.
         */
        public final AnalyticsLogger getInstance() {
            return (AnalyticsLogger) AnalyticsLogger.getInstanceLazy().getValue();
        }
    }

    /**
     * JVM class initialisation builds the logger exactly once, on first use of this holder, even
     * across threads.
     */
    public static final class InstanceHolder {
        /**
         * Declared before INSTANCE, so it is already built when INSTANCE is first touched.
         */
        private static final AnalyticsLogger analytics = new AnalyticsLogger();
        public static final InstanceHolder INSTANCE = new InstanceHolder();

        private InstanceHolder() {
        }

        public final AnalyticsLogger getAnalytics() {
            return analytics;
        }
    }

    public AnalyticsLogger() {
        this.version = "2.9.8";
        this.buildNumber = "348";
        // Must run before any log method, because they read this field and throw when it is null.
        firebaseAnalytics = FirebaseAnalyticsFactory.create(FirebaseHolder.Companion);
        // Runs after the handle is set. It only writes to logcat and sends no event.
        logDeviceInfo();
    }

    public static final Lazy getInstanceLazy() {
        return instanceLazy;
    }

    private final void logDeviceInfo() {
        StringBuilder message = new StringBuilder().append("Monitor Model Name ");
        MonitorState.InfoAccessor infoAccessor = MonitorState.Companion;
        Log.d("Firebase Events", message.append(infoAccessor.getModel().name()).toString());
        // Arrays.toString gives the bracketed form. For example, numbers 1, 4, 0 appear here as
        // "[1, 4, 0]", while events send them dotted as "1.4.0".
        String versions = Arrays.toString(infoAccessor.getVersionNumbers());
        Intrinsics.checkNotNullExpressionValue(versions, "toString(this)");
        Log.d("Firebase Events", "Software version " + versions);
    }

    /**
     * Builds the "date" parameter for job and capture events. The pattern depends on the API
     * level, so values from older devices will not parse with the newer pattern. Both branches use
     * the device's default time zone.
     */
    private final String formatTimestamp() {
        // LocalDateTime and DateTimeFormatter exist only from API 26.
        if (Build.VERSION.SDK_INT >= 26) {
            // Day first with dots, a 24-hour clock and seconds.
            String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy. HH:mm:ss"));
            Intrinsics.checkNotNullExpressionValue(timestamp, "{\n            val curren…rmat(formatter)\n        }");
            return timestamp;
        }
        // Month name in the default locale, no seconds. HH gives the 24-hour value and "a" still
        // appends the AM/PM marker.
        String legacyTimestamp = new SimpleDateFormat("MMM dd yyyy HH:mma").format(new Date());
        Intrinsics.checkNotNullExpressionValue(legacyTimestamp, "{\n            var date =…er.format(date)\n        }");
        return legacyTimestamp;
    }

    public final void logStrokeCreated() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        // throwUninitializedPropertyAccessException always throws, so logEvent below is never
        // called with a null handle. Every log method uses this same guard.
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("category", "Drawing Flow");
        // The value is always 1. The event name itself marks the action, and the other one-tap
        // events follow the same shape.
        eventParamsBuilder.putLong("stroke_created", 1L);
        analytics.logEvent("stroke_created", eventParamsBuilder.build());
    }

    public final void logStrokeSizeChanged(long strokeWidth) {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("category", "Drawing Flow");
        // Sent exactly as passed. Unit and range are whatever the caller supplies.
        eventParamsBuilder.putLong("stroke_width", strokeWidth);
        analytics.logEvent("stroke_size_changed", eventParamsBuilder.build());
    }

    public final void logDrawingUndo() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("category", "Drawing Flow");
        eventParamsBuilder.putLong("drawing_undo", 1L);
        analytics.logEvent("drawing_undo", eventParamsBuilder.build());
    }

    public final void logZeroMode() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("category", "Quick Access Buttons");
        eventParamsBuilder.putLong("zero_mode", 1L);
        analytics.logEvent("zero_mode", eventParamsBuilder.build());
    }

    public final void logAccessRemote() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("category", "Quick Access Buttons");
        eventParamsBuilder.putLong("access_remote", 1L);
        analytics.logEvent("access_remote", eventParamsBuilder.build());
    }

    public final void logAddText() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("category", "Quick Access Buttons");
        eventParamsBuilder.putLong("add_text", 1L);
        analytics.logEvent("add_text", eventParamsBuilder.build());
    }

    public final void logClear() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("category", "Drawing Flow");
        eventParamsBuilder.putLong("clear", 1L);
        analytics.logEvent("clear", eventParamsBuilder.build());
    }

    public final void logColorChanged(long color) {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("category", "Drawing Flow");
        // The color is sent as a plain long with no conversion here.
        eventParamsBuilder.putLong("color_changed", color);
        analytics.logEvent("color_changed", eventParamsBuilder.build());
    }

    public final void logConnectionStart() {
        StringBuilder message = new StringBuilder().append("Connected to ");
        MonitorState.InfoAccessor infoAccessor = MonitorState.Companion;
        // Goes to logcat only, as "Connected to <model>, ver:<version string>".
        Log.i("Firebase Events", message.append(infoAccessor.getModel().name()).append(", ver:").append(infoAccessor.getVersionString()).toString());
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("category", "Connection");
        // Model and version are read when the event is logged, so they reflect the monitor state
        // at connection time.
        eventParamsBuilder.putString("ccu_model", infoAccessor.getModel().name());
        eventParamsBuilder.putString("ccu_version", infoAccessor.getVersionString());
        analytics.logEvent("connection_start", eventParamsBuilder.build());
    }

    public final void logDrawerMinimized() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("category", "Drawing Flow");
        eventParamsBuilder.putLong("drawing_drawer_minimized", 1L);
        analytics.logEvent("drawing_drawer_minimized", eventParamsBuilder.build());
    }

    public final void logJobCreatedFiles(boolean addedCustomer, boolean addedAddress, boolean addedCity, boolean addedState, boolean addedPostal) {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("category", "Job Flow");
        // Booleans are sent as the strings "true" or "false", not as numbers.
        eventParamsBuilder.putString("added_customer", String.valueOf(addedCustomer));
        eventParamsBuilder.putString("added_address", String.valueOf(addedAddress));
        eventParamsBuilder.putString("added_city", String.valueOf(addedCity));
        eventParamsBuilder.putString("added_state", String.valueOf(addedState));
        eventParamsBuilder.putString("added_postal", String.valueOf(addedPostal));
        // The format of this value varies with the API level, as described in formatTimestamp.
        eventParamsBuilder.putString("date", formatTimestamp());
        analytics.logEvent("job_created_files", eventParamsBuilder.build());
    }

    public final void logJobCreatedQuickAccess() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("category", "Job Flow");
        eventParamsBuilder.putString("date", formatTimestamp());
        analytics.logEvent("job_created_quick_access", eventParamsBuilder.build());
    }

    public final void logJobEdited(boolean editedCustomer, boolean editedAddress, boolean editedCity, boolean editedState, boolean editedPostal) {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("category", "Job Flow");
        eventParamsBuilder.putString("edited_customer", String.valueOf(editedCustomer));
        eventParamsBuilder.putString("edited_address", String.valueOf(editedAddress));
        eventParamsBuilder.putString("edited_city", String.valueOf(editedCity));
        eventParamsBuilder.putString("edited_state", String.valueOf(editedState));
        eventParamsBuilder.putString("edited_postal", String.valueOf(editedPostal));
        eventParamsBuilder.putString("date", formatTimestamp());
        analytics.logEvent("job_edited", eventParamsBuilder.build());
    }

    public final void logJobShare(int mediaCount, double totalMediaSize) {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("category", "Sharing Flow");
        // Both values are sent as strings. String.valueOf on a double always keeps a decimal point
        // and switches to exponent form at large values. For example, 2.0 becomes "2.0" and
        // 15000000.0 becomes "1.5E7".
        eventParamsBuilder.putString("num_media", String.valueOf(mediaCount));
        eventParamsBuilder.putString("total_media_size", String.valueOf(totalMediaSize));
        eventParamsBuilder.putLong("job_share", 1L);
        analytics.logEvent("job_share", eventParamsBuilder.build());
    }

    public final void logMediaShare(int mediaCount, double totalMediaSize) {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("category", "Sharing Flow");
        // Same string encoding as logJobShare. Only the event name and the counter key differ.
        eventParamsBuilder.putString("num_media", String.valueOf(mediaCount));
        eventParamsBuilder.putString("total_media_size", String.valueOf(totalMediaSize));
        eventParamsBuilder.putLong("media_share", 1L);
        analytics.logEvent("media_share", eventParamsBuilder.build());
    }

    /**
     * Full OTA report under the event name "ota". logOtaFail and logOtaSuccess write to the same
     * event name with a fixed status.
     */
    public final void logOtaStatus(String status, String ccuModel, String ccuVersion, String apiVersion, String updateFileName, String fileOrigin, String fileVersion, String statusMessage) {
        // These checks throw before anything is logged, including for the fields a "Success"
        // status would leave out.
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
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("status", status);
        // Details are only reported for unsuccessful updates
        if (!Intrinsics.areEqual(status, "Success")) {
            eventParamsBuilder.putString("ccu_model", ccuModel);
            eventParamsBuilder.putString("ccu_version", ccuVersion);
            eventParamsBuilder.putString("api_version", apiVersion);
            eventParamsBuilder.putString("file_origin", fileOrigin);
            eventParamsBuilder.putString("update_file_name", updateFileName);
            eventParamsBuilder.putString("file_version", fileVersion);
            eventParamsBuilder.putString("status_message", statusMessage);
        }
        analytics.logEvent("ota", eventParamsBuilder.build());
    }

    public final void logOtaFail(String statusMessage) {
        Intrinsics.checkNotNullParameter(statusMessage, "statusMessage");
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        // Fixed literal. Only the exact "Success" status changes what logOtaStatus sends.
        eventParamsBuilder.putString("status", "Fail");
        eventParamsBuilder.putString("status_message", statusMessage);
        analytics.logEvent("ota", eventParamsBuilder.build());
    }

    public final void logOtaSuccess(String statusMessage) {
        Intrinsics.checkNotNullParameter(statusMessage, "statusMessage");
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        // Sends status_message even on success, unlike logOtaStatus, which drops it for "Success".
        eventParamsBuilder.putString("status", "Success");
        eventParamsBuilder.putString("status_message", statusMessage);
        analytics.logEvent("ota", eventParamsBuilder.build());
    }

    public final void logPhotoCaptured(int bitrate, int annotationStrokes, boolean textAnnotation, boolean comment) {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("category", "Photo Capture");
        // The int widens to long, so any int value fits.
        eventParamsBuilder.putLong("annotation_strokes", annotationStrokes);
        eventParamsBuilder.putString("text_annotation", String.valueOf(textAnnotation));
        eventParamsBuilder.putString("comment", String.valueOf(comment));
        eventParamsBuilder.putLong("bitrate", bitrate);
        MonitorState.InfoAccessor infoAccessor = MonitorState.Companion;
        // Model and software version are read from MonitorState when the event is logged.
        eventParamsBuilder.putString("ccu_model", infoAccessor.getModel().name());
        // Version numbers joined with "." and defaults for every other argument
        eventParamsBuilder.putString("ccu_software", ArraysKt.joinToString$default(infoAccessor.getVersionNumbers(), ".", null, null, 0, null, null, 62, null));
        eventParamsBuilder.putString("date", formatTimestamp());
        analytics.logEvent("photo_captured", eventParamsBuilder.build());
    }

    public final void logDrawingRedo() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("category", "Drawing Flow");
        eventParamsBuilder.putLong("drawing_redo", 1L);
        analytics.logEvent("drawing_redo", eventParamsBuilder.build());
    }

    public final void logScreenFlip() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("category", "Quick Access Buttons");
        eventParamsBuilder.putLong("screen_flip", 1L);
        analytics.logEvent("screen_flip", eventParamsBuilder.build());
    }

    public final void logSondeToggle() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("category", "Quick Access Buttons");
        eventParamsBuilder.putLong("sonde_toggle", 1L);
        analytics.logEvent("sonde_toggle", eventParamsBuilder.build());
    }

    public final void logPhotoTalkStart() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("category", "Photo Capture");
        MonitorState.InfoAccessor infoAccessor = MonitorState.Companion;
        eventParamsBuilder.putString("ccu_model", infoAccessor.getModel().name());
        // Same dotted version string as in logPhotoCaptured.
        eventParamsBuilder.putString("ccu_software", ArraysKt.joinToString$default(infoAccessor.getVersionNumbers(), ".", null, null, 0, null, null, 62, null));
        eventParamsBuilder.putString("date", formatTimestamp());
        analytics.logEvent("photo_talk_start", eventParamsBuilder.build());
    }

    public final void logVideoRecordingStart() {
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("category", "Video Recording");
        MonitorState.InfoAccessor infoAccessor = MonitorState.Companion;
        eventParamsBuilder.putString("ccu_model", infoAccessor.getModel().name());
        eventParamsBuilder.putString("ccu_software", ArraysKt.joinToString$default(infoAccessor.getVersionNumbers(), ".", null, null, 0, null, null, 62, null));
        eventParamsBuilder.putString("date", formatTimestamp());
        analytics.logEvent("video_recording_start", eventParamsBuilder.build());
    }

    /**
     * The counters arrive as totals from the caller, and nothing here resets or accumulates them.
     */
    public final void logPhotoTalkStop(String fileName, int bitrate, int micToggles, int strokes, int clears, int undos, int redos, boolean textAnnotation, boolean comment) {
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("category", "Photo Capture");
        eventParamsBuilder.putString("file_name", fileName);
        eventParamsBuilder.putLong("bitrate", bitrate);
        MonitorState.InfoAccessor infoAccessor = MonitorState.Companion;
        eventParamsBuilder.putString("ccu_model", infoAccessor.getModel().name());
        eventParamsBuilder.putString("ccu_software", ArraysKt.joinToString$default(infoAccessor.getVersionNumbers(), ".", null, null, 0, null, null, 62, null));
        eventParamsBuilder.putString("date", formatTimestamp());
        // ints widen to long, so no counter here can overflow.
        eventParamsBuilder.putLong("mic_toggles", micToggles);
        eventParamsBuilder.putLong("strokes", strokes);
        eventParamsBuilder.putLong("clears", clears);
        eventParamsBuilder.putLong("undos", undos);
        eventParamsBuilder.putLong("redos", redos);
        eventParamsBuilder.putString("text_annotation", String.valueOf(textAnnotation));
        eventParamsBuilder.putString("comment", String.valueOf(comment));
        analytics.logEvent("photo_talk_stop", eventParamsBuilder.build());
    }

    /**
     * Parameter order differs from the order keys are written. Map arguments by name, not by
     * position.
     */
    public final void logVideoRecordingStop(String fileName, int bitrate, int micToggles, int pauses, int resumes, int videoSnapshots, int strokes, int clears, int undos, int redos, boolean textAnnotation, boolean comment) {
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        FirebaseAnalytics analytics = firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        EventParamsBuilder eventParamsBuilder = new EventParamsBuilder();
        eventParamsBuilder.putString("category", "Video Recording");
        eventParamsBuilder.putString("file_name", fileName);
        eventParamsBuilder.putLong("bitrate", bitrate);
        MonitorState.InfoAccessor infoAccessor = MonitorState.Companion;
        eventParamsBuilder.putString("ccu_model", infoAccessor.getModel().name());
        eventParamsBuilder.putString("ccu_software", ArraysKt.joinToString$default(infoAccessor.getVersionNumbers(), ".", null, null, 0, null, null, 62, null));
        eventParamsBuilder.putString("date", formatTimestamp());
        eventParamsBuilder.putLong("pauses", pauses);
        eventParamsBuilder.putLong("mic_toggles", micToggles);
        eventParamsBuilder.putLong("resumes", resumes);
        eventParamsBuilder.putLong("videoSnapshots", videoSnapshots);
        eventParamsBuilder.putLong("strokes", strokes);
        eventParamsBuilder.putLong("clears", clears);
        eventParamsBuilder.putLong("undos", undos);
        eventParamsBuilder.putLong("redos", redos);
        eventParamsBuilder.putString("text_annotation", String.valueOf(textAnnotation));
        eventParamsBuilder.putString("comment", String.valueOf(comment));
        analytics.logEvent("video_recording_stop", eventParamsBuilder.build());
    }
}
