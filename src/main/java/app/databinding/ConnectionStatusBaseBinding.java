/*
 * Declares typed fields for the four views of the connection status layout. It also holds the view
 * model and progress values that a subclass binds. Only setViewModel is abstract here; the
 * progress setter is left to each subclass.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.jalrerel.hqxlivestream.connectionScreen.ConnectionViewModel;

public abstract class ConnectionStatusBaseBinding extends ViewDataBinding {
  @NonNull
  public final ImageView connectionImage;

  @NonNull
  public final ProgressBar connectionProgress;

  @NonNull
  public final TextView subtextText;

  @NonNull
  public final TextView titleText;

  protected ConnectionViewModel mViewModel;

  /**
   * This class has no setter for this field; a subclass sets it, as
   * ConnectionStatusBinding.setProgress does.
   */
  protected int mProgress;

  protected ConnectionStatusBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView connectionImage, ProgressBar connectionProgress, TextView subtextText,
      TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.connectionImage = connectionImage;
    this.connectionProgress = connectionProgress;
    this.subtextText = subtextText;
    this.titleText = titleText;
  }

  public abstract void setViewModel(@Nullable ConnectionViewModel viewModel);
}
