/*
 * Exposes the main controls layout as typed fields: three PermissionImageView buttons, an inner
 * LinearLayout and a RelativeLayout root. It also inflates fragment_main_controls through the data
 * binding library. A subclass that maps the inflated view tree fills the protected constructor,
 * and each field is set once.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalrerel.hqxlivestream.R;
import com.jalrerel.hqxlivestream.customView.PermissionImageView;

public abstract class MainControlsBinding extends ViewDataBinding {
  @NonNull
  public final PermissionImageView centerButton;

  @NonNull
  public final LinearLayout controlInnerLayout;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final PermissionImageView leftButton;

  @NonNull
  public final PermissionImageView rightButton;

  /**
   * Each view is stored as passed; the local field count tells ViewDataBinding how many observed
   * fields to track.
   */
  protected MainControlsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PermissionImageView centerButton, LinearLayout controlInnerLayout,
      RelativeLayout rootLayout, PermissionImageView leftButton, PermissionImageView rightButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.centerButton = centerButton;
    this.controlInnerLayout = controlInnerLayout;
    this.rootLayout = rootLayout;
    this.leftButton = leftButton;
    this.rightButton = rightButton;
  }

  @NonNull
  public static MainControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // the binding is inflated with the default component
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MainControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding the library maps to it. The cast
    // assumes that binding extends this class, as MainControlsImplBinding does.
    return (MainControlsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_main_controls, root, attachToRoot, component);
  }
}
