/*
 * Binds a camera list row that declares no layout variables. The constructor maps the inflated
 * tree into a six-slot array, hands slots 1 to 5 to the base class as typed views and keeps slot 0
 * as the root layout. The dirty-flag methods follow the data binding rebind cycle, but
 * executeBindings only clears the flag because nothing in this row is bound to data.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

public class CameraItemBinding extends AbstractCameraItemBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps each view id to its index in the bindings array; index 0 is left for the root view.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.crop_circle, 1);
        sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.ccu_image, 2);
        sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.monitor, 3);
        sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.name, 4);
        sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.settings_imageView, 5);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public CameraItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 6 is the array length: one slot for the root plus the five ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private CameraItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the tag the mapping step read from the root, and setRootTag then stores this
        // binding on the root so it can be looked up from the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The field initializer set every flag bit before this body ran; invalidateAll narrows the
        // flags to bit 0x1 and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
