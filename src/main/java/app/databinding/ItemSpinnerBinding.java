/*
 * Maps the three-slot item_spinner layout, hands the spinner and the included text row to the base
 * binding, and drives the include from here. Two dirty bits are kept: 0x2 for a full invalidation
 * and 0x1 for a change the include reports. Either bit only leads executeBindings to clear the
 * flags and run the include's pending bindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalrerel.hqxlivestream.R;

/**
 * Binding of item_spinner: the item_text_no_bg include (slot 1) above a spinner (slot 2). There
 * are no variables, so executeBindings only runs the include.
 */
public class ItemSpinnerBinding extends SpinnerBinding {

  /**
   * Includes are declared under slot 0, the root. The item_text_no_bg layout takes slot 1.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;
  static {
    // Sized 3 to match the slot count passed to mapBindings.
    sIncludes = new ViewDataBinding.IncludedLayouts(3);
    sIncludes.setIncludes(0,
            new String[] {"item_text_no_bg"},
            new int[] {1},
            new int[] {R.layout.item_text_no_bg});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.spinner, 2);
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;

  private final LinearLayout itemRow;

  public ItemSpinnerBinding(DataBindingComponent bindingComponent, View root) {
    // Slot 0 is the root row, 1 the include and 2 the spinner.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private ItemSpinnerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One local field: the include, watched as field 0.
    super(bindingComponent, root, 1
      , (Spinner) bindings[2]
      , (TextRowBinding) bindings[1]
      );
    // The root's mapping tag is cleared once its slot has been read.
    this.itemRow = (LinearLayout) bindings[0];
    this.itemRow.setTag(null);
    // Registers the include as a child of this binding before invalidateAll, which also touches
    // itemBinding.
    setContainedBinding(this.itemBinding);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    // The include is invalidated too, so hasPendingBindings stays true until both have executed.
    itemBinding.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Pending work in the include counts as pending here, even when this binding's own flags are
    // clear.
    if (itemBinding.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    // The layout declares no variables; like the generated code, any id is accepted.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        case 0 :
            // Local field 0 is the include registered by the super call; other ids report no
            // change.
            return onItemChanged((TextRowBinding) object, fieldId);
    }
    return false;
  }
  private boolean onItemChanged(TextRowBinding item, int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized(this) {
                // Bit 0x1 records an include change. It is kept apart from 0x2, but
                // executeBindings treats both alike.
                mDirtyFlags |= 0x1L;
            }
          return true;
      }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // Flags are cleared under the lock before binding, so a change reported during binding
        // sets a bit again and is not lost.
        mDirtyFlags = 0;
    }
    executeBindingsOn(itemBinding);
  }
}
