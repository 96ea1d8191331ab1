/*
 * Binds the connection panel views and wires the extra text line to the view model. A ClickHandler
 * built in the constructor calls back into _internalCallbackOnClick, which reads mViewModel at
 * click time and calls openSupportPage on it. The listener is attached in executeBindings only
 * when bit 0x2 is dirty, which invalidateAll sets, so it goes on during the first rebind after
 * construction. setVariable stores the view model without marking anything dirty, and the callback
 * still sees the latest model because it reads the field on each click.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.jalrerel.hqxlivestream.connectionScreen.ConnectionViewModel;

import app.callback.ClickHandler;

/**
 * Implements ClickCallback so that the click listener on extraTextView is routed through
 * _internalCallbackOnClick.
 */
public class ConnectionPanelBinding extends AbstractConnectionPanelBinding implements ClickHandler.ClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0, the root layout, and slot 1, the extra text view, have no entry here and are
        // found through the layout's binding tags, which the constructor clears after mapping.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.frame_layout, 2);
        sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.connection_imageView, 3);
        sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.button_layout, 4);
        sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.title_textView, 5);
        sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.subtext_textView, 6);
        sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.connect_button, 7);
    }
    // listeners
    private final android.view.View.OnClickListener mCallback1;

    public ConnectionPanelBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots: the root, the extra text view and the six ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ConnectionPanelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.Button) bindings[7]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[5]
            );
        this.rootLayout.setTag(null);
        this.extraTextView.setTag(null);
        setRootTag(root);
        // Source id 1 is passed back to _internalCallbackOnClick, which ignores it because this is the only
        // listener.
        mCallback1 = new ClickHandler(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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

    // Forwards clicks on the extra text view to the view model, if one is set
    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        // Copying the field to a local means the null check and the call use the same reference.
        ConnectionViewModel viewModel = mViewModel;
        if (viewModel != null) {
            viewModel.openSupportPage();
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // 23 is the view model, the only variable of this layout.
        if (23 == variableId) {
            this.mViewModel = (ConnectionViewModel) variable;
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Bit 0x2 is set only by invalidateAll, so the listener is set again on each full
        // invalidation and not on other rebinds.
        if ((dirtyFlags & 0x2L) != 0) {
            this.extraTextView.setOnClickListener(mCallback1);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
