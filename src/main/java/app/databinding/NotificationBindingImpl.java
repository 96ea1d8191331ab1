/*
 * Binds the notification layout: an image view, a progress bar and a text view at slots 1 to 3,
 * with the RelativeLayout root at slot 0. All four are passed to NotificationBinding. No variables
 * or observed fields are declared, so invalidateAll and executeBindings only set and clear the
 * dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class NotificationBindingImpl extends NotificationBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.notification_imageview, 1);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.notification_progressBar, 2);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.notification_text, 3);
  }

  private long mDirtyFlags = -1L;

  public NotificationBindingImpl(@androidx.annotation.NonNull DataBindingComponent bindingComponent,
      @androidx.annotation.NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes,
        sViewsWithIds));
  }

  private NotificationBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Here the argument order matches the slot order 1, 2, 3, with the root passed last.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.ProgressBar) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (android.widget.RelativeLayout) bindings[0]
        );
    // rootLayout was set by the superclass call above, so it is usable here. Its mapping tag is
    // cleared before setRootTag attaches this binding.
    this.rootLayout.setTag(null);
    setRootTag(root);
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
  protected boolean onFieldChange(int localFieldId, Object variable, int fieldId
      ) {
    // No observed fields were registered, so no change can arrive here.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0L;
    }
  }
}
