/*
 * Binds a checkable row made of a check box and an included info row layout, exposed as a nested
 * InfoRowBinding. The constructor maps three slots (root, include, check box) and links the nested
 * binding. Invalidation, pending-binding checks and executeBindings all pass through to it.
 * Changes reported for local field 0 set dirty bit 0x1, while bit 0x2 marks a full invalidation.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

public class CheckItemBinding extends AbstractCheckItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Sized for the three binding slots; setIncludes says the view in slot 0 holds the include
        // tagged item_text, which goes in slot 1 and is inflated from the item_text layout.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, 
            new String[] {"item_text"},
            new int[] {1},
            new int[] {com.jalrerel.hqxlivestream.R.layout.item_text});
        sViewsWithIds = new android.util.SparseIntArray();
        // The checkbox id must equal the id used in the layout, or slot 2 stays null.
        sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.checkbox, 2);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public CheckItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private CheckItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field is declared, the included row binding that onFieldChange handles as id
        // 0.
        super(bindingComponent, root, 1
            , (android.widget.CheckBox) bindings[2]
            , (app.databinding.InfoRowBinding) bindings[1]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Makes this binding the container of itemText, so the nested binding's rebinds are driven
        // through this one.
        setContainedBinding(this.itemText);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // Invalidating cascades so the nested row is rebound on the same pass.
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
        // The layout declares no variables; like the generated code, any id is accepted.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItemText((app.databinding.InfoRowBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItemText(app.databinding.InfoRowBinding ItemText, int fieldId) {
        // Only field id 0 marks the row dirty; any other id returns false and leaves the flags as
        // they were.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Flags are cleared first, then the nested binding runs its own pending work; no view of
        // this row is set here.
        executeBindingsOn(itemText);
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
