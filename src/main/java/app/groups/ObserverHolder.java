/*
 * Wraps one list-update callback, kept in a final field.
 */
package app.groups;

/**
 * Holds a single observer.
 */
class ObserverHolder {
    private final ObserverBridge observer;

    ObserverHolder(ObserverBridge observer) {
        this.observer = observer;
    }

    /**
     * Defines the callback type the holder accepts.
     */
    interface ObserverBridge extends androidx.recyclerview.widget.ListUpdateCallback {}
}
