/*
 * Builds the titled item binding, whose slot 1 holds a nested binding for an included item_text
 * layout rather than a plain view. The nested binding is linked as a contained binding and follows
 * this one. invalidateAll invalidates it too, hasPendingBindings also reports its pending work,
 * and executeBindings runs its bindings after clearing this binding's own flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalrerel.hqxlivestream.R;

public class TitledItemBindingImpl extends TitledItemBinding {

  private static final IncludedLayouts includedLayouts;
  static {
    // There are three slots in all: the include inside slot 0, the root, is tagged item_text and
    // is bound into slot 1 using layout item_text.
    includedLayouts = new IncludedLayouts(3);
    includedLayouts.setIncludes(0
        ,new String[]{"item_text"}, new int[]{1}, new int[]{
            R.layout.item_text});
  }

  private static final SparseIntArray titleViewIdsSparse;
  static {
    titleViewIdsSparse = new SparseIntArray();
    // Only the title view needs an id entry, and slot 2 receives it.
    titleViewIdsSparse.put(R.id.title, 2);
  }



    private long dirtyFlags = -1L;

  public TitledItemBindingImpl(DataBindingComponent bindingComponent, View root) {
          this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includedLayouts, titleViewIdsSparse));
      }

  private TitledItemBindingImpl(DataBindingComponent bindingComponent, View root, Object [] bindings) {
          // A localFieldCount of 1 reserves field 0 for the nested binding, whose change notices
          // onFieldChange routes to onChangeItemBinding.
          super(bindingComponent, root, 1
              , (RelativeLayout) bindings[0]
              , (InfoRowBinding) bindings[1]
              , (TextView) bindings[2]
          );

          this.rootLayout.setTag(null);

          setContainedBinding(includedItem);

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
      if (includedItem.hasPendingBindings()) {
        return true;
      }
      return false;
    }

  @Override
  public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 2L;
            }
      includedItem.invalidateAll();
        requestRebind();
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
                return onChangeItemBinding((InfoRowBinding) object, fieldId);
        }
        return false;
    }

  private boolean onChangeItemBinding(InfoRowBinding ItemBinding, int fieldId) {
        switch (fieldId) {
            case 0: {
                    synchronized(this) {
                            this.dirtyFlags |= 0x1L;
                        }
                    return true;
                }
        }
        return false;
    }

  @Override
  protected void executeBindings() {
        synchronized(this) {
                    dirtyFlags = 0;
            }
        // Runs pending bindings on the included binding once this binding's flag is cleared; this
        // layout has no views of its own to update.
        ViewDataBinding.executeBindingsOn(includedItem);
  }
}
