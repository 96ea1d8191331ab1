/*
 * Binds the color picker layout. It maps eight ColorPickerDotView views, one per id, and the
 * LinearLayout root out of a nine-slot array. No variables exist and the local field count is 0,
 * so onFieldChange always reports no change and a bind pass only clears the dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ColorPickerBindingImpl extends ColorPickerBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Each color id gets its own slot, from red at 1 to black at 8; slot 0 is the root.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.red, 1);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.orange, 2);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.yellow, 3);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.green, 4);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.blue, 5);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.purple, 6);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.white, 7);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.black, 8);
  }

  private long mDirtyFlags = -1L;

  /**
   * Holds the root here because slot 0 is not among the views passed to the superclass
   * constructor.
   */
  private final LinearLayout rootLayout;


  public ColorPickerBindingImpl(@androidx.annotation.NonNull DataBindingComponent bindingComponent,
      @androidx.annotation.NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes,
        sViewsWithIds));
  }

  private ColorPickerBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Argument order follows the superclass constructor, not the slot numbers. For example, black
    // (slot 8) is passed first and red (slot 1) is passed sixth.
    super(bindingComponent, root, 0
        , (com.jalrerel.hqxlivestream.customView.ColorPickerDotView) bindings[8]
        , (com.jalrerel.hqxlivestream.customView.ColorPickerDotView) bindings[5]
        , (com.jalrerel.hqxlivestream.customView.ColorPickerDotView) bindings[4]
        , (com.jalrerel.hqxlivestream.customView.ColorPickerDotView) bindings[2]
        , (com.jalrerel.hqxlivestream.customView.ColorPickerDotView) bindings[6]
        , (com.jalrerel.hqxlivestream.customView.ColorPickerDotView) bindings[1]
        , (com.jalrerel.hqxlivestream.customView.ColorPickerDotView) bindings[7]
        , (com.jalrerel.hqxlivestream.customView.ColorPickerDotView) bindings[3]
        );
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Any nonzero value marks the binding as pending; executeBindings resets it to zero.
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    // The layout declares no variables; like the generated code, any id is accepted.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable, int fieldId
      ) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0L;
    }
  }
}
