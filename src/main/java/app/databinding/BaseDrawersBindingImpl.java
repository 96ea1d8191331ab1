/*
 * Binds the drawers layout: a RelativeLayout root holding an included notification layout and a
 * persistent-message image, which mapBindings finds and puts into three slots. The layout has no
 * expressions of its own. Its dirty flags only track whether the included binding needs running,
 * and each invalidate or lifecycle call is passed on to that include.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.jalrerel.hqxlivestream.R;

public class BaseDrawersBindingImpl extends BaseDrawersBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;

    static {
        // Slot 0 (the root) includes notification_layout into slot 1, and sViewsWithIds puts the
        // persistent message image in slot 2, so mapBindings fills an array of three.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, new String[]{"notification_layout"}, new int[]{1}, new int[]{R.layout.notification_layout });
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.persistent_message_iv, 2);
    }

    public BaseDrawersBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private BaseDrawersBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The single local field, id 0, is the included NotificationBinding handled in
        // onFieldChange.
        super(bindingComponent, root, 1, (RelativeLayout) bindings[0], (NotificationBinding) bindings[1], (ImageView) bindings[2]);
        // Starts with every bit set; invalidateAll below replaces this with 2 before the first
        // rebind.
        this.mDirtyFlags = -1;
        this.drawerContainer.setTag((Object) null);
        // Registers the include as the child binding this one rebinds.
        setContainedBinding(this.drawersInclude);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Value 2 marks a full rebind; the value 1 bit is set only by
            // onChangeNotificationBase.
            this.mDirtyFlags = 2;
        }
        this.drawersInclude.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // The include's pending work counts too, so a clean parent with a dirty include still
        // reports true.
        if (this.drawersInclude.hasPendingBindings()) {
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
            case 0:
                return onChangeNotificationBase((NotificationBinding) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeNotificationBase(NotificationBinding base, int fieldId) {
        // Only field id 0 of the include dirties this binding; any other id returns false and
        // requests no rebind.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The include gets the same owner, so both bindings follow one lifecycle.
        this.drawersInclude.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Flags clear before the include runs; with no expressions here, the only work is
            // running the include's pending bindings.
            this.mDirtyFlags = 0;
        }
        executeBindingsOn(this.drawersInclude);
    }
}
