/*
 * Collects server-sent events into a rolling log of at most ten lines, exposed as LiveData text,
 * and filters them by per-category flags the UI can toggle. onEvent tests the event name against
 * the categories in a fixed order and appends the event's data under the first category that
 * matches and is enabled. appendLog trims the queue to maxLines and then rebuilds the whole text.
 * Every flag starts false, so nothing is logged until one is enabled.
 */
package ui;

import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import app.sse.SseCallbacks;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class LogViewModel extends ViewModel implements SseCallbacks {
    private final Queue<String> logQueue;
    /**
     * Capacity of logQueue; once it holds ten lines, each new line pushes out the oldest.
     */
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

    private final void appendLog(String str) {
        if (this.logQueue.size() < this.maxLines) {
            this.logQueue.add(str);
        } else {
            this.logQueue.remove();
            this.logQueue.add(str);
        }
        this.logText.setValue(buildLog());
    }

    /**
     * Each line ends with a newline, and an empty queue yields an empty string.
     */
    private final String buildLog() {
        StringBuilder sb = new StringBuilder();
        Iterator<String> it = this.logQueue.iterator();
        while (it.hasNext()) {
            sb.append(it.next() + "\n");
        }
        String text = sb.toString();
        Intrinsics.checkNotNullExpressionValue(text, "sb.toString()");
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

    @Override // app.sse.SseCallbacks
    public void onEvent(Bundle bundle) {
        // A null bundle leaves both values null, so no category matches and nothing is appended.
        String event = bundle != null ? bundle.getString("event") : null;
        String data = bundle != null ? bundle.getString("data") : null;
        // The substring tests are case-sensitive, which is why reel and battery events are each
        // checked under two spellings.
        boolean isVideoEvent = event != null && StringsKt.contains(event, "Video.PropertiesChanged", false);
        // A matching event whose category is disabled falls through to the later categories, so it
        // is logged only if a later category also matches and is enabled.
        if (isVideoEvent && Intrinsics.areEqual(this.videoEnabled.getValue(), Boolean.TRUE)) {
            if (data != null) {
                appendLog(data);
            }
        } else if (event != null && StringsKt.contains(event, "Stream", false) && Intrinsics.areEqual(this.streamEnabled.getValue(), Boolean.TRUE)) {
            if (data != null) {
                appendLog(data);
            }
        } else {
            boolean isReelEvent = (event != null && StringsKt.contains(event, "reel", false)) || (event != null && StringsKt.contains(event, "Reel.PropertiesChanged", false));
            if (isReelEvent && Intrinsics.areEqual(this.reelEnabled.getValue(), Boolean.TRUE)) {
                if (data != null) {
                    appendLog(data);
                }
            } else {
                boolean isInclinometerEvent = event != null && StringsKt.contains(event, "Camera.InclinometerData", false);
                if (isInclinometerEvent && Intrinsics.areEqual(this.inclinometerEnabled.getValue(), Boolean.TRUE)) {
                    if (data != null) {
                        appendLog(data);
                    }
                } else {
                    boolean isOverlayEvent = event != null && StringsKt.contains(event, "Overlay.PropertiesChanged", false);
                    if (isOverlayEvent && Intrinsics.areEqual(this.overlayEnabled.getValue(), Boolean.TRUE)) {
                        if (data != null) {
                            appendLog(data);
                        }
                    } else {
                        boolean isBatteryEvent = (event != null && StringsKt.contains(event, "battery", false)) || (event != null && StringsKt.contains(event, "Power.PropertiesChanged", false));
                        // Events with no data are never appended, in any category.
                        if (isBatteryEvent && Intrinsics.areEqual(this.batteryEnabled.getValue(), Boolean.TRUE) && data != null) {
                            appendLog(data);
                        }
                    }
                }
            }
        }
    }
}
