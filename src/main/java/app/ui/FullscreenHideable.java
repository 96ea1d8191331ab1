/*
 * Contract for objects that accept a visibility flag and report an identifier string.
 */
package app.ui;

public interface FullscreenHideable
{
  void setVisibilityForFullscreen( boolean visible );
  String getHideableId();
}
