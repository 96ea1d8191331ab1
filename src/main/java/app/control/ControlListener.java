package app.control;

/**
 * A screen that owns the user-text overlay: the text entry dialog and the OSD text edit hand it
 * the typed text, and the dialog asks it to attach or drop the overlay's text view.
 */
public interface ControlListener {
    void setUserText(String text);

    void attachTextViewIfNeeded(boolean attach);
}
