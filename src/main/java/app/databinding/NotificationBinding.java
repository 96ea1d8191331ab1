/*
 * Abstract data-binding base holding an image, a progress bar, a text view and a root
 * RelativeLayout; a subclass constructor resolves these views and passes them in, and the fields
 * never change after that.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class NotificationBinding extends ViewDataBinding {
  @NonNull
  public final ImageView notificationImage;

  @NonNull
  public final ProgressBar notificationProgress;

  @NonNull
  public final TextView notificationText;

  @NonNull
  public final RelativeLayout rootLayout;

  protected NotificationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView notificationImage, ProgressBar notificationProgress, TextView notificationText,
      RelativeLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.notificationImage = notificationImage;
    this.notificationProgress = notificationProgress;
    this.notificationText = notificationText;
    this.rootLayout = rootLayout;
  }
}
