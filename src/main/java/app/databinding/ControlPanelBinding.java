/*
 * Declares the typed view holder for the control-panel layout. It exposes 24 view references set
 * once in the constructor, plus the included drawer layout as a nested BaseDrawersBinding. A
 * concrete subclass must supply the views and implement setHandler. The subclass also uses the
 * protected handler and viewModel fields during binding and click dispatch.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import app.controls.ReelControlsViewModel;
import connection.ConnectionManager;

public abstract class ControlPanelBinding extends ViewDataBinding {
  public final ImageView backButton;

  public final ImageView menuButton;

  public final ImageView upButton;

  public final ImageView downButton;

  public final View overlayView;

  public final ImageView settingsButton;

  public final EditText editText;

  public final ImageView leftButton;

  public final ImageView rightButton;

  public final ImageView homeButton;

  public final ImageView zoomInButton;

  /**
   * This is a child binding for an included layout, not a plain view, so a subclass has to
   * invalidate it, execute it and pass it the lifecycle owner along with its own work.
   */
  public final BaseDrawersBinding baseDrawers;

  public final ImageView zoomOutButton;

  public final ImageView moveButton;

  public final ImageView rotateButton;

  public final RelativeLayout mainLayout;

  public final ImageView lightButton;

  public final ImageView cameraButton;

  public final ImageView micButton;

  public final ImageView screenshotButton;

  public final RelativeLayout dropLayout;

  public final ImageView recordButton;

  public final ImageView stopButton;

  public final ImageView muteButton;

  /**
   * Implementations store the handler and schedule a rebind, since the views' state is read from
   * it.
   */
  public abstract void setHandler(ReelControlsViewModel handler);

  /**
   * This may be null until setHandler is called. Readers must copy it to a local and check it
   * before use.
   */
  protected ReelControlsViewModel handler;

  protected ConnectionManager viewModel;

  /**
   * The arguments line up one-to-one with the final fields, so a subclass must pass views in
   * exactly this order. The final fields can only be set here.
   */
  protected ControlPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backButton, ImageView menuButton, ImageView upButton, ImageView downButton,
      View overlayView, ImageView settingsButton, EditText editText, ImageView leftButton,
      ImageView rightButton, ImageView homeButton, ImageView zoomInButton,
      BaseDrawersBinding baseDrawers, ImageView zoomOutButton, ImageView moveButton,
      ImageView rotateButton, RelativeLayout mainLayout, ImageView lightButton,
      ImageView cameraButton, ImageView micButton, ImageView screenshotButton,
      RelativeLayout dropLayout, ImageView recordButton, ImageView stopButton,
      ImageView muteButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.menuButton = menuButton;
    this.upButton = upButton;
    this.downButton = downButton;
    this.overlayView = overlayView;
    this.settingsButton = settingsButton;
    this.editText = editText;
    this.leftButton = leftButton;
    this.rightButton = rightButton;
    this.homeButton = homeButton;
    this.zoomInButton = zoomInButton;
    this.baseDrawers = baseDrawers;
    this.zoomOutButton = zoomOutButton;
    this.moveButton = moveButton;
    this.rotateButton = rotateButton;
    this.mainLayout = mainLayout;
    this.lightButton = lightButton;
    this.cameraButton = cameraButton;
    this.micButton = micButton;
    this.screenshotButton = screenshotButton;
    this.dropLayout = dropLayout;
    this.recordButton = recordButton;
    this.stopButton = stopButton;
    this.muteButton = muteButton;
  }
}
