package app.control;

/**
 * A screen that owns the user-text overlay: the text entry dialog hands it the typed text and
 * turns the overlay on or off.
 */
public interface ControlListener {
    void setOverlayText(String text);

    void setOverlayEnabled(boolean enabled);
}
