/*
 * Abstract holder for an image-actions layout: it keeps the two image buttons as final public
 * fields, plus the context, view model and item that the subclass's click callback reads when a
 * button is pressed.
 */
package app.databinding;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import control.ControlViewModel;

import com.jalrerel.hqxlivestream.model.Item;

public abstract class ImageActionsBinding extends ViewDataBinding {
  protected Context context;

  protected ControlViewModel viewModel;
  protected Item item;
  public final ImageView firstButton;

  public final ImageView secondButton;



  protected ImageActionsBinding(Object _bindingComponent
      , View _root, int _localFieldCount, ImageView firstButton, ImageView secondButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstButton=firstButton;
    this.secondButton=secondButton;
  }



}
