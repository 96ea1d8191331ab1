/*
 * Declares the typed view holder for the colour-picker layout, with eight dot views passed in by a
 * concrete subclass. Both inflate methods end in ViewDataBinding.inflateInternal for
 * layout_colorpicker, with no parent and no attachment to one.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalrerel.hqxlivestream.R;
import com.jalrerel.hqxlivestream.customView.ColorPickerDotView;

public abstract class ColorPickerBinding extends ViewDataBinding {

    public final ColorPickerDotView colorDot1;
    public final ColorPickerDotView colorDot2;
    public final ColorPickerDotView colorDot3;
    public final ColorPickerDotView colorDot4;
    public final ColorPickerDotView colorDot5;
    public final ColorPickerDotView colorDot6;
    public final ColorPickerDotView colorDot7;
    public final ColorPickerDotView colorDot8;

    /**
     * The dots are kept in the order given, so colorDot1 to colorDot8 follow the argument order
     * that the subclass chooses.
     */
    protected ColorPickerBinding(Object bindingComponent, View root, int localFieldCount, ColorPickerDotView colorDot1, ColorPickerDotView colorDot2, ColorPickerDotView colorDot3, ColorPickerDotView colorDot4, ColorPickerDotView colorDot5, ColorPickerDotView colorDot6, ColorPickerDotView colorDot7, ColorPickerDotView colorDot8) {
        super(bindingComponent, root, localFieldCount);
        this.colorDot1 = colorDot1;
        this.colorDot2 = colorDot2;
        this.colorDot3 = colorDot3;
        this.colorDot4 = colorDot4;
        this.colorDot5 = colorDot5;
        this.colorDot6 = colorDot6;
        this.colorDot7 = colorDot7;
        this.colorDot8 = colorDot8;
    }

    /**
     * Ends up in the two-argument inflate with a null binding component. The default component
     * fetched on the line below is not passed along.
     */
    public static ColorPickerBinding inflate(LayoutInflater inflater) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, null);
    }

    public static ColorPickerBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        // The cast holds only if layout_colorpicker inflates to a ColorPickerBinding subclass.
        // With no parent, the root's layout params are not resolved against a container.
        return (ColorPickerBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_colorpicker, null, false, bindingComponent);
    }
}
