/*
 * Concrete binding for the main controls layout. mapBindings fills five slots, the RelativeLayout
 * root at 0 and four views with ids at 1 to 4, and the constructor hands them to
 * MainControlsBinding in that class's parameter order. No variables or observed fields exist, so
 * each bind pass only resets the dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class MainControlsImplBinding extends MainControlsBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Slots follow the order listed below: the inner layout at 1, then the left, center and right
   * buttons at 2 to 4.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.control_inner_layout, 1);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.left_button, 2);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.center_button, 3);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.right_button, 4);
  }

  private long mDirtyFlags = -1L;


  public MainControlsImplBinding(@androidx.annotation.NonNull DataBindingComponent bindingComponent,
      @androidx.annotation.NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes,
        sViewsWithIds));
  }

  private MainControlsImplBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // center_button (slot 3) is the first argument because the order follows the superclass
    // parameters.
    super(bindingComponent, root, 0
        , (com.jalrerel.hqxlivestream.customView.PermissionImageView) bindings[3]
        , (android.widget.LinearLayout) bindings[1]
        , (android.widget.RelativeLayout) bindings[0]
        , (com.jalrerel.hqxlivestream.customView.PermissionImageView) bindings[2]
        , (com.jalrerel.hqxlivestream.customView.PermissionImageView) bindings[4]
        );
    // Removes the mapping tag from the root; setRootTag then ties this binding to the root view.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    // Schedules executeBindings, which clears the flag set just above.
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
