/*
 * Exposes the views of the camera controls layout as typed fields and inflates that layout through
 * the data binding library. Concrete subclasses map the inflated view tree and hand each view to
 * the protected constructor, which stores each one once. commentBinding is the only field that is
 * allowed to be null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalrerel.hqxlivestream.R;

public abstract class CameraControlsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView cancelButton;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final ImageView doneButton;

  @NonNull
  public final LinearLayout effectsLayout;

  /** Null in the portrait layout, whose comment field is not an include. */
  @Nullable
  public final CommentBinding commentBinding;

  @NonNull
  public final ImageView phototalkButton;

  /**
   * The local field count goes to ViewDataBinding, which uses it to size its table of observed
   * fields. Each view argument is stored exactly as passed.
   */
  protected CameraControlsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView cancelButton, RelativeLayout rootLayout, ImageView doneButton,
      LinearLayout effectsLayout, CommentBinding commentBinding, ImageView phototalkButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.rootLayout = rootLayout;
    this.doneButton = doneButton;
    this.effectsLayout = effectsLayout;
    this.commentBinding = commentBinding;
    this.phototalkButton = phototalkButton;
  }

  @NonNull
  public static CameraControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // the default component is looked up and the binding is inflated with it
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CameraControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates fragment_camera_controls and returns whatever binding the library
    // maps to that layout. The cast holds only when that binding extends this class.
    return (CameraControlsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_camera_controls, root, attachToRoot, component);
  }
}
