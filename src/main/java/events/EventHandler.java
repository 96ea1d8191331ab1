package events;

import org.json.JSONObject;

/**
 * Receives the session events that EventManager hands out: an event with a payload through
 * handleEvent, one without through showEventStatus.
 */
public interface EventHandler {
    void handleEvent(String eventName, JSONObject payload);

    void showEventStatus(String eventName);
}
