package events;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The session's download and update events. Each event is kept as the latest one and handed to
 * every registered handler: with a payload through handleEvent, without one through
 * showEventStatus. Events can be sent from any thread; handlers post their own view work.
 */
public class EventManager {

    /**
     * One event: its name and its payload, which is null for status-only events.
     */
    public static class EventData {
        private final String eventName;
        private final JSONObject payload;

        EventData(String eventName, JSONObject payload) {
            this.eventName = eventName;
            this.payload = payload;
        }

        public String getEventName() {
            return eventName;
        }

        public JSONObject getPayload() {
            return payload;
        }
    }

    private final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private volatile EventData eventData = null;

    public void register(EventHandler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void unregister(EventHandler handler) {
        handlers.remove(handler);
    }

    /**
     * The latest event, or null before the first one.
     */
    public EventData getEventData() {
        return eventData;
    }

    /**
     * Hands the latest event to the handlers again, e.g. to a screen that came back while an
     * upload or download is running.
     */
    public void refresh() {
        EventData event = eventData;
        if (event != null) {
            dispatch(event);
        }
    }

    /** Upload progress to the device; the payload carries "Progress" and "Key_Command_Type". */
    public void sendUpdate(JSONObject payload) {
        post("update_event", payload);
    }

    /** Download progress of an update file; the payload carries "Progress" and "Key_Command_Type". */
    public void sendUpdateCommand(JSONObject payload) {
        post("download_event", payload);
    }

    /** A finished download; the payload carries the "DeviceName" the file belongs to. */
    public void sendDeviceName(JSONObject payload) {
        post("download_complete_event", payload);
    }

    /** The upload to the device has finished. */
    public void finishUpload() {
        post("update_complete_event", null);
    }

    /** The upload to the device has failed and stopped. */
    public void stopService() {
        post("failed_event", null);
    }

    /**
     * Text typed for the device (the payload carries "mode" and "usertext"). It is handed on but
     * not kept, so the latest download or update event stays the one refresh replays.
     */
    public void sendKeyboardInput(JSONObject payload) {
        dispatch(new EventData("keyboard_input_event", payload));
    }

    private void post(String eventName, JSONObject payload) {
        EventData event = new EventData(eventName, payload);
        eventData = event;
        dispatch(event);
    }

    private void dispatch(EventData event) {
        for (EventHandler handler : handlers) {
            if (event.getPayload() != null) {
                handler.handleEvent(event.getEventName(), event.getPayload());
            } else {
                handler.showEventStatus(event.getEventName());
            }
        }
    }
}
