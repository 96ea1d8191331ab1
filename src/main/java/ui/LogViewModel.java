package ui;

import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import app.sse.SseCallbacks;

import t8.r_2;

import z8.h_2;

/**
 * Collects server-sent events into a text log of at most maxLines lines. Each category is logged
 * only while its toggle is true.
 */
public final class LogViewModel extends ViewModel implements SseCallbacks {
    private final Queue<String> logQueue;
    private final int maxLines;
    private final MutableLiveData<Boolean> propertiesEnabled;
    private final MutableLiveData<String> logText;
    private final MutableLiveData<Boolean> streamEnabled;
    private final MutableLiveData<Boolean> videoEnabled;
    private final MutableLiveData<Boolean> reelEnabled;
    private final MutableLiveData<Boolean> inclinometerEnabled;
    private final MutableLiveData<Boolean> overlayEnabled;
    private final MutableLiveData<Boolean> batteryEnabled;

    public LogViewModel() {
        // Every toggle starts false, so nothing is logged until the UI enables a category.
        Boolean disabled = Boolean.FALSE;
        this.propertiesEnabled = new MutableLiveData<>(disabled);
        this.logText = new MutableLiveData<>("");
        this.streamEnabled = new MutableLiveData<>(disabled);
        this.videoEnabled = new MutableLiveData<>(disabled);
        this.reelEnabled = new MutableLiveData<>(disabled);
        this.inclinometerEnabled = new MutableLiveData<>(disabled);
        this.overlayEnabled = new MutableLiveData<>(disabled);
        this.batteryEnabled = new MutableLiveData<>(disabled);
        this.logQueue = new LinkedList();
        this.maxLines = 10;
    }

    /**
     * Keeps only the newest maxLines entries. With 10 lines stored, an 11th drops the oldest
     * before being added.
     */
    private final void appendLog(String str) {
        if (this.logQueue.size() < this.maxLines) {
            this.logQueue.add(str);
        } else {
            this.logQueue.remove();
            this.logQueue.add(str);
        }
        this.logText.n(buildLog());
    }

    /**
     * Every line is followed by "\n". An empty queue yields an empty string.
     */
    private final String buildLog() {
        StringBuilder sb = new StringBuilder();
        Iterator<String> it = this.logQueue.iterator();
        while (it.hasNext()) {
            sb.append(it.next() + "\n");
        }
        String text = sb.toString();
        r_2.e(text, "sb.toString()");
        return text;
    }

    public final MutableLiveData<Boolean> getBatteryEnabled() {
        return this.batteryEnabled;
    }

    public final MutableLiveData<Boolean> getInclinometerEnabled() {
        return this.inclinometerEnabled;
    }

    public final MutableLiveData<String> getLogText() {
        return this.logText;
    }

    public final MutableLiveData<Boolean> getOverlayEnabled() {
        return this.overlayEnabled;
    }

    public final MutableLiveData<Boolean> getPropertiesEnabled() {
        return this.propertiesEnabled;
    }

    public final MutableLiveData<Boolean> getReelEnabled() {
        return this.reelEnabled;
    }

    public final MutableLiveData<Boolean> getStreamEnabled() {
        return this.streamEnabled;
    }

    public final MutableLiveData<Boolean> getVideoEnabled() {
        return this.videoEnabled;
    }

    /**
     * A null bundle gives a null event, and nothing is logged. Events with null data are skipped
     * in every branch.
     */
    @Override // app.sse.SseCallbacks
    public void onEvent(Bundle bundle) {
        String event = bundle != null ? bundle.getString("event") : null;
        String data = bundle != null ? bundle.getString("data") : null;
        // Categories are tried in a fixed order: video, stream, reel, inclinometer, overlay,
        // battery. A category whose toggle is off falls through to the next, so an event matching
        // several patterns is appended once, by the first enabled match.
        boolean isVideoEvent = event != null && h_2.z(event, "Video.PropertiesChanged", false, 2, null);
        if (isVideoEvent && r_2.a(this.videoEnabled.f(), Boolean.TRUE)) {
            if (data != null) {
                appendLog(data);
            }
        } else if (event != null && h_2.z(event, "Stream", false, 2, null) && r_2.a(this.streamEnabled.f(), Boolean.TRUE)) {
            if (data != null) {
                appendLog(data);
            }
        } else {
            // Reel events match either of two patterns, and battery events below do the same.
            boolean isReelEvent = (event != null && h_2.z(event, "reel", false, 2, null)) || (event != null && h_2.z(event, "Reel.PropertiesChanged", false, 2, null));
            if (isReelEvent && r_2.a(this.reelEnabled.f(), Boolean.TRUE)) {
                if (data != null) {
                    appendLog(data);
                }
            } else {
                boolean isInclinometerEvent = event != null && h_2.z(event, "Camera.InclinometerData", false, 2, null);
                if (isInclinometerEvent && r_2.a(this.inclinometerEnabled.f(), Boolean.TRUE)) {
                    if (data != null) {
                        appendLog(data);
                    }
                } else {
                    boolean isOverlayEvent = event != null && h_2.z(event, "Overlay.PropertiesChanged", false, 2, null);
                    if (isOverlayEvent && r_2.a(this.overlayEnabled.f(), Boolean.TRUE)) {
                        if (data != null) {
                            appendLog(data);
                        }
                    } else {
                        boolean isBatteryEvent = (event != null && h_2.z(event, "battery", false, 2, null)) || (event != null && h_2.z(event, "Power.PropertiesChanged", false, 2, null));
                        if (isBatteryEvent && r_2.a(this.batteryEnabled.f(), Boolean.TRUE) && data != null) {
                            appendLog(data);
                        }
                    }
                }
            }
        }
    }
}
