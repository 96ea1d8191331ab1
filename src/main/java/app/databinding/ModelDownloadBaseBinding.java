/*
 * Holds typed references to the views of a model download screen: a progress bar, an image, four
 * text views and the RelativeLayout root. A subclass sets each one once through the protected
 * constructor. No variables or setters are declared, so any update to these views is made through
 * the fields directly.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ModelDownloadBaseBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar downloadProgressBar;

  @NonNull
  public final TextView downloadStatusText;

  @NonNull
  public final ImageView modelImage;

  @NonNull
  public final TextView modelVersionText;

  @NonNull
  public final TextView restartText;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final TextView versionText;

  /**
   * Fields are assigned in parameter order; the local field count goes to ViewDataBinding.
   */
  protected ModelDownloadBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar downloadProgressBar, TextView downloadStatusText, ImageView modelImage,
      TextView modelVersionText, TextView restartText, RelativeLayout rootLayout,
      TextView versionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.downloadProgressBar = downloadProgressBar;
    this.downloadStatusText = downloadStatusText;
    this.modelImage = modelImage;
    this.modelVersionText = modelVersionText;
    this.restartText = restartText;
    this.rootLayout = rootLayout;
    this.versionText = versionText;
  }
}
