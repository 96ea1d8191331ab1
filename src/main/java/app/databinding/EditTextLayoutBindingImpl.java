/*
 * Binds the edit-text layout, which has no variables and nothing to observe. The constructor maps
 * two views, clears the root's tag and calls invalidateAll. After that, each executeBindings call
 * only clears the dirty bits, so a pending state lasts until the first pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalrerel.hqxlivestream.R;
import com.jalrerel.hqxlivestream.customView.BackPressEditText;

public class EditTextLayoutBindingImpl extends EditTextLayoutBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;
  static {
    // There is no included layout. The edit text is found by id in slot 1, and the root sits in
    // slot 0.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.editText, 1);
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;

  public EditTextLayoutBindingImpl(DataBindingComponent bindingComponent,
      View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private EditTextLayoutBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // localFieldCount 0 means no observed fields, which matches onFieldChange returning false for
    // every change.
    super(bindingComponent, root, 0
      , (RelativeLayout) bindings[0]
      , (BackPressEditText) bindings[1]
      );
    // Only the root's binding tag is cleared, because the edit text was found by id.
    this.layout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0x2 stands for a full rebind. Any non-zero value makes hasPendingBindings true until
        // executeBindings clears it.
        mDirtyFlags = 0x2L;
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
    // Returns true for any id, even though this layout declares no variables, so callers cannot
    // use the result to detect an unknown variable.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // No views depend on a variable here, so the pass only resets the pending bits.
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
