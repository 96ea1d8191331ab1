/*
 * Declares two no-argument callbacks, onShow and onHide, for implementers.
 */
package app.ui;

public interface ActionListener
{
  public void onShow();
  public void onHide();
}
