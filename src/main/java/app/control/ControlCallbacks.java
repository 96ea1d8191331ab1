/*
 * Callback contract for hiding, showing and resetting on-screen controls.
 */
package app.control;

public interface ControlCallbacks {
	void onHideControls();
	void onShowControls();
	void onReset();
}
