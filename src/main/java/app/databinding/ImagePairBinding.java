/*
 * Abstract holder for an image-pair layout: the two images are final public fields, and the
 * context, view model and item are protected fields that the subclass reads when it forwards a
 * click to the view model.
 */
package app.databinding;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import control.ControlViewModel;

import com.jalrerel.hqxlivestream.model.Item;

public abstract class ImagePairBinding extends ViewDataBinding {
  protected Context context;

  protected ControlViewModel viewModel;
  protected Item item;
  public final ImageView firstImage;

  public final ImageView secondImage;



  protected ImagePairBinding(Object _bindingComponent
      , View _root, int _localFieldCount, ImageView firstImage, ImageView secondImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstImage=firstImage;
    this.secondImage=secondImage;
  }



}
