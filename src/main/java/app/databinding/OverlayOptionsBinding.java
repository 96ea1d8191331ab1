/*
 * Declares the binding for the overlay options layout: fifteen public final views, namely icons,
 * panels, spaces, an opacity seek bar, a color palette and a permission image. It also holds a
 * ControlViewModel that a subclass supplies through setViewModel. Callers get an instance through
 * inflate, which inflates layout_overlay_options and casts the binding the library creates for it.
 * The overload without a component uses the component set as default in DataBindingUtil.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Space;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import control.ControlViewModel;

import com.jalrerel.hqxlivestream.customView.ColorPalette;
import com.jalrerel.hqxlivestream.customView.PermissionImageView;

public abstract class OverlayOptionsBinding extends ViewDataBinding {

  public final PermissionImageView permissionImage;

  public final ImageView fifthIcon;

  public final ColorPalette colorPalette;

  public final LinearLayout firstPanel;

  public final Space firstSpace;

  public final ImageView firstIcon;

  public final LinearLayout fourthPanel;

  public final ImageView fourthIcon;

  public final LinearLayout overlayLayout;

  public final SeekBar opacitySeekBar;

  public final LinearLayout secondPanel;

  public final Space secondSpace;

  public final ImageView secondIcon;

  public final RelativeLayout thirdPanel;

  public final ImageView thirdIcon;

    protected ControlViewModel viewModel;


  /**
   * The constructor copies each view into its same-named field. Subclasses must pass views in
   * exactly this parameter order, because several share a type and a swap would still compile.
   */
  protected OverlayOptionsBinding(Object _bindingComponent
      , View _root, int _localFieldCount, LinearLayout overlayLayout, ImageView firstIcon
      , ImageView secondIcon, ImageView thirdIcon, PermissionImageView permissionImage
      , ColorPalette colorPalette, LinearLayout firstPanel, LinearLayout secondPanel
      , RelativeLayout thirdPanel, LinearLayout fourthPanel, ImageView fourthIcon
      , SeekBar opacitySeekBar, Space firstSpace, Space secondSpace, ImageView fifthIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.overlayLayout=overlayLayout;
    this.firstIcon=firstIcon;
    this.secondIcon=secondIcon;
    this.thirdIcon=thirdIcon;
    this.permissionImage=permissionImage;
    this.colorPalette=colorPalette;
    this.firstPanel=firstPanel;
    this.secondPanel=secondPanel;
    this.thirdPanel=thirdPanel;
    this.fourthPanel=fourthPanel;
    this.fourthIcon=fourthIcon;
    this.opacitySeekBar=opacitySeekBar;
    this.firstSpace=firstSpace;
    this.secondSpace=secondSpace;
    this.fifthIcon=fifthIcon;
  }

  public abstract void setViewModel(ControlViewModel viewModel);

  /**
   * Returns the protected field as last assigned; it is null until something sets it.
   */
  public ControlViewModel getViewModel() {
    return viewModel;
  }


  public  static OverlayOptionsBinding inflate(
      LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * attachToRoot follows LayoutInflater: when it is true, the inflated view is added to root. The
   * cast throws ClassCastException if the layout's binding is of another class.
   */
  public  static OverlayOptionsBinding inflate(
      LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    return (OverlayOptionsBinding)ViewDataBinding.inflateInternal(inflater, com.jalrerel.hqxlivestream.R.layout.layout_overlay_options, root, attachToRoot, bindingComponent);
  }

}
