/*
 * Locates the list layout's three views once at construction and hands them to
 * RecyclerListBinding. The layout has no variables or observables, so binding only tracks and
 * clears a pending-rebind flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrerel.hqxlivestream.R;

public class RecyclerListBindingImpl extends RecyclerListBinding  {

  private static final IncludedLayouts includedLayouts = null;

  /**
   * Slot 0 is the root; text maps to slot 1, the LinearLayout content container, and recyclerView
   * maps to slot 2, for three slots in all.
   */
  private static final SparseIntArray viewIdsSparse;
  static {
    viewIdsSparse = new SparseIntArray();
    viewIdsSparse.put(R.id.text, 1);
    viewIdsSparse.put(com.jalrerel.hqxlivestream.R.id.recyclerView, 2);
  }



    /**
     * The value -1 leaves every bit set, so a pending rebind is reported even before invalidateAll
     * sets the flag to 1.
     */
    private long dirtyFlags = -1L;

  public RecyclerListBindingImpl(DataBindingComponent bindingComponent, View root) {
          this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includedLayouts, viewIdsSparse));
      }

  private RecyclerListBindingImpl(DataBindingComponent bindingComponent, View root, Object [] bindings) {
          super(bindingComponent, root, 0
              , (RelativeLayout) bindings[0]
              , (RecyclerView) bindings[2]
              , (LinearLayout) bindings[1]
          );

          this.rootLayout.setTag(null);

          setRootTag(root);

          invalidateAll();

      }

  @Override
  public boolean hasPendingBindings() {
        synchronized(this) {
              if (dirtyFlags != 0) {
                  return true;
                }
            }
      return false;
    }

  @Override
  public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 1L;
            }
        requestRebind();
    }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    // The layout declares no variables; like the generated code, any id is accepted.
    return true;
  }

  /**
   * The empty switch means every field change returns false and never requests a rebind.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

  /**
   * Only clears the flag, since there are no view properties to push.
   */
  @Override
  protected void executeBindings() {
        synchronized(this) {
                this.dirtyFlags = 0;
            }
  }
}
