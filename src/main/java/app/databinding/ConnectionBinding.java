/*
 * Binds a connection button layout holding an image, a progress bar, title and subtext labels and
 * a connect button. All of them are mapped from a six-slot array with slot 0 as the root. Two
 * layout variables are accepted: progress under id 18 and the connection view model under id 23.
 * Their setters only store the values, and executeBindings clears the dirty flags without touching
 * any view, so neither value is pushed into the layout by this class.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

public class ConnectionBinding extends ConnectionButtonBaseBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // These are indices into the bindings array; the constructor passes the connect button
        // from slot 5 first, ahead of slots 1 to 4.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.connection_imageView, 1);
        sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.connection_progressBar, 2);
        sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.title_textView, 3);
        sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.subtext_textView, 4);
        sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.connect_button, 5);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ConnectionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ConnectionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[5]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ProgressBar) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is the only bit this class sets, and executeBindings clears it without
                // checking it.
                mDirtyFlags = 0x4L;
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable 18 is unboxed to int, so it expects an Integer, and 23 must be a
        // ConnectionViewModel or null; any other id returns false to tell the caller this layout
        // does not declare it.
        if (18 == variableId) {
            setProgress((int) variable);
        }
        else if (23 == variableId) {
            setViewModel((com.jalrerel.hqxlivestream.connectionScreen.ConnectionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setProgress(int Progress) {
        // Stores the value only; no dirty bit is set and no rebind is requested.
        this.mProgress = Progress;
    }
    @Override
    public void setViewModel(@Nullable com.jalrerel.hqxlivestream.connectionScreen.ConnectionViewModel ViewModel) {
        this.mViewModel = ViewModel;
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
