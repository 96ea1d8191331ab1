/*
 * Concrete binding for a text-entry row: an entry layout, an edit text and three icons inside a
 * RelativeLayout root, with no bound variables. The public constructor maps ids into six slots,
 * and the private one casts them into the TextEntryBinding fields, tags the root with this binding
 * and requests a rebind. The dirty flag only tracks whether that rebind has run, since
 * executeBindings sets nothing on the views.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalrerel.hqxlivestream.R;
import com.jalrerel.hqxlivestream.customView.BackPressEditText;

public class TextEntryRowBinding extends TextEntryBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.text_entry_layout, 1);
        sViewsWithIds.put(R.id.text_entry_editText, 2);
        sViewsWithIds.put(R.id.delete_imageView, 3);
        sViewsWithIds.put(R.id.send_imageView, 4);
        sViewsWithIds.put(R.id.done_imageView, 5);
    }

    public TextEntryRowBinding(DataBindingComponent bindingComponent, View root) {
        // Six slots: the root at 0 and the five ids listed above at 1 to 5.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private TextEntryRowBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A slot whose view is not of the cast type throws ClassCastException; the arguments
        // follow the parent's parameter order, not the slot order.
        super(bindingComponent, root, 0, (RelativeLayout) bindings[0], (ImageView) bindings[3], (ImageView) bindings[5], (ImageView) bindings[4], (BackPressEditText) bindings[2], (LinearLayout) bindings[1]);
        this.mDirtyFlags = -1;
        this.rootLayout.setTag((Object) null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any non-zero value marks the binding dirty, because hasPendingBindings only compares
            // the flag with 0.
            this.mDirtyFlags = 2;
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
        // Clearing the flag is the whole rebind pass, after which hasPendingBindings returns false
        // until invalidateAll runs again.
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }
}
