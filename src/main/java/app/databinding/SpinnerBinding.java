/*
 * Abstract holder for a spinner layout: keeps the Spinner and a nested TextRowBinding as public
 * final fields, both set once in the constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.Spinner;

import androidx.databinding.ViewDataBinding;

public abstract class SpinnerBinding extends ViewDataBinding {

  public final TextRowBinding itemBinding;

  public final Spinner spinner;



  protected SpinnerBinding(Object _bindingComponent
      , View _root, int _localFieldCount, Spinner spinner, TextRowBinding itemBinding) {
    super(_bindingComponent, _root, _localFieldCount);
    this.spinner=spinner;
    this.itemBinding=itemBinding;
  }

}
