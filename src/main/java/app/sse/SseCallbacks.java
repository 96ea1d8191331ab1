package app.sse;

import android.os.Bundle;

/**
 * A listener of the device's SSE stream. SseManager hands each event to every listener as a
 * bundle holding "event" (the event line) and "data" (its JSON payload).
 */
public interface SseCallbacks {
    void onEvent(Bundle bundle);
}
