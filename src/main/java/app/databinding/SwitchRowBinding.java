/*
 * Declares the typed view holder for a row that pairs a Switch with an included text-row binding,
 * both supplied by a subclass.
 */
package app.databinding;

import android.view.View;
import android.widget.Switch;

import androidx.databinding.ViewDataBinding;

public abstract class SwitchRowBinding extends ViewDataBinding {
  public final Switch switchIcon;

  public final TextRowBinding itemText;

  protected SwitchRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Switch switchIcon, TextRowBinding itemText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.switchIcon = switchIcon;
    this.itemText = itemText;
  }
}
