/*
 * Abstract parent shared by the camera and video control fragments; it adds nothing to
 * FocusAwareFragment.
 */
package app.control;

public abstract class BaseControlFragment extends FocusAwareFragment {}
