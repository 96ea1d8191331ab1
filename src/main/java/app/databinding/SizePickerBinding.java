/*
 * Declares the four ColorPickerDotView fields of the size picker layout's binding. The constructor
 * fills them once from the views the subclass maps. The fields are final, so each binding keeps
 * the same four dots for its whole life.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.jalrerel.hqxlivestream.customView.ColorPickerDotView;

public abstract class SizePickerBinding extends ViewDataBinding {
  public final ColorPickerDotView colorDot1;

  public final ColorPickerDotView colorDot2;

  public final ColorPickerDotView colorDot3;

  public final ColorPickerDotView colorDot4;

  protected SizePickerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ColorPickerDotView colorDot1, ColorPickerDotView colorDot2, ColorPickerDotView colorDot3,
      ColorPickerDotView colorDot4) {
    super(_bindingComponent, _root, _localFieldCount);
    this.colorDot1 = colorDot1;
    this.colorDot2 = colorDot2;
    this.colorDot3 = colorDot3;
    this.colorDot4 = colorDot4;
  }
}
