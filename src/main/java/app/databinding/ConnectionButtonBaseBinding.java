/*
 * Declares typed fields for the five views of a connection button layout. It also holds two bound
 * values, a ConnectionViewModel and an int progress, which subclasses must accept through the
 * abstract setters.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.jalrerel.hqxlivestream.connectionScreen.ConnectionViewModel;

public abstract class ConnectionButtonBaseBinding extends ViewDataBinding {
  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageView statusImage;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  /**
   * Protected so that subclasses can read the last value passed to setViewModel while binding; it
   * may be null.
   */
  protected ConnectionViewModel mViewModel;

  protected int mProgress;

  /**
   * Stores each view as given; the local field count is passed to ViewDataBinding unchanged.
   */
  protected ConnectionButtonBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button actionButton, ImageView statusImage, ProgressBar progressBar, TextView titleText,
      TextView subtitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.statusImage = statusImage;
    this.progressBar = progressBar;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  public abstract void setViewModel(@Nullable ConnectionViewModel viewModel);

  public abstract void setProgress(int progress);
}
