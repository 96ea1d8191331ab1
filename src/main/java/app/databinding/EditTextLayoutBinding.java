/*
 * Declares the typed view holder for a layout made of a RelativeLayout and a BackPressEditText,
 * both passed in by a concrete subclass.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.jalrerel.hqxlivestream.customView.BackPressEditText;

public abstract class EditTextLayoutBinding extends ViewDataBinding {
  public final RelativeLayout layout;

  public final BackPressEditText editText;

  protected EditTextLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout layout, BackPressEditText editText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layout = layout;
    this.editText = editText;
  }
}
