/*
 * Concrete binding for a layout with four color-dot views and no variables. The public constructor
 * maps the view tree into a five-slot array, and the private one casts slots 1 to 4 into the
 * parent's dot fields, keeps slot 0 as the root and marks the binding dirty. With no expressions
 * to apply, executeBindings only clears the flag that invalidateAll set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalrerel.hqxlivestream.R;
import com.jalrerel.hqxlivestream.customView.ColorPickerDotView;

public class SizePickerBindingImpl extends SizePickerBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final LinearLayout rootLayout;
    private long mDirtyFlags;

    static {
        sIncludes = null;
        // Maps each view id to its slot in the array that mapBindings builds; an id not listed
        // here gets no slot.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.dot1, 1);
        sViewsWithIds.put(R.id.dot2, 2);
        sViewsWithIds.put(R.id.dot3, 3);
        sViewsWithIds.put(R.id.dot4, 4);
    }

    public SizePickerBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Size 5 covers the root at slot 0 plus the four dots.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private SizePickerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ColorPickerDotView) bindings[1], (ColorPickerDotView) bindings[2], (ColorPickerDotView) bindings[3], (ColorPickerDotView) bindings[4]);
        // -1 is non-zero, so the binding reports pending work from here until executeBindings
        // runs.
        this.mDirtyFlags = -1;
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's tag, and setRootTag then ties the root view to this binding.
        this.rootLayout.setTag((Object) null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // The layout declares no variables; like the generated code, any id is accepted.
        return true;
    }

    @Override
    protected boolean onFieldChange(int i, Object obj, int i2) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }
}
