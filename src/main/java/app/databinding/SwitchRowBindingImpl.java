/*
 * Binds the switch row, which includes item_text_no_bg as its itemText child. The constructor maps
 * three slots, registers the child and invalidates both layouts. Each pass clears this layout's
 * dirty bits and then executes the child. Pending state is reported while either layout has work
 * left.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalrerel.hqxlivestream.R;

public class SwitchRowBindingImpl extends SwitchRowBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;
  static {
    // Slot 0 is the root row, which includes item_text_no_bg at slot 1. The switch is found by id
    // at slot 2.
    sIncludes = new ViewDataBinding.IncludedLayouts(3);
    sIncludes.setIncludes(0, 
            new String[] {"item_text_no_bg"},
            new int[] {1},
            new int[] {R.layout.item_text_no_bg});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.switch_icon, 2);
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
  // views
  private final LinearLayout itemRow;

  public SwitchRowBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private SwitchRowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // localFieldCount 1 reserves the single observed slot for the included text row, which
    // onFieldChange handles as id 0.
    super(bindingComponent, root, 1
      , (Switch) bindings[2]
      , (TextRowBinding) bindings[1]
      );
    this.itemRow = (LinearLayout) bindings[0];
    this.itemRow.setTag(null);
    // Makes the text row a child of this binding, so its changes and rebinds are tied to this row.
    setContainedBinding(this.itemText);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    // Invalidates the child too, so a full rebind of this row also rebinds its text.
    itemText.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    if (itemText.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    // Accepts any id and ignores the value, because the row declares no variables of its own.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        case 0 :
            return onItemChanged((TextRowBinding) object, fieldId);
    }
    return false;
  }
  /**
   * A change with field id 0 on the child sets bit 0x1, which keeps hasPendingBindings true until
   * the next pass clears it.
   */
  private boolean onItemChanged(TextRowBinding Item, int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized(this) {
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
        mDirtyFlags = 0;
    }
    // All of the binding work for this row happens in the included text binding, which runs after
    // the bits are cleared.
    executeBindingsOn(itemText);
  }
}
