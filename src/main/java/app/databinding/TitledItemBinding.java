/*
 * Abstract holder for a titled item layout: a root RelativeLayout, a title text view and a nested
 * InfoRowBinding, each set once in the constructor and exposed as public final fields.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class TitledItemBinding extends ViewDataBinding {

  public final InfoRowBinding includedItem;

  public final TextView titleText;



  protected TitledItemBinding(Object _bindingComponent
      , View _root, int _localFieldCount, RelativeLayout rootLayout, InfoRowBinding includedItem, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout=rootLayout;
    this.includedItem=includedItem;
    this.titleText=titleText;
  }

  public final RelativeLayout rootLayout;

}
