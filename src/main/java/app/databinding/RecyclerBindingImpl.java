/*
 * Binds a layout whose root is itself a RecyclerView with no other views, so mapBindings needs one
 * slot and no id table. The binding declares no variables, and its dirty flag only tracks whether
 * the scheduled pass has run.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class RecyclerBindingImpl extends RecyclerBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Null because the only bound view is the root, which mapBindings places at slot 0 without an id
   * lookup.
   */
  private static final SparseIntArray sViewsWithIds = null;

  private long mDirtyFlags = -1L;

  public RecyclerBindingImpl(@androidx.annotation.NonNull DataBindingComponent bindingComponent,
      @androidx.annotation.NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes,
        sViewsWithIds));
  }

  private RecyclerBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.recyclerview.widget.RecyclerView) bindings[0]
        );
    // The RecyclerView is the root, so this clears the root's mapping tag before setRootTag
    // attaches the binding.
    this.recyclerView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x40000L;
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
