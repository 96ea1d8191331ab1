/*
 * Binds the connection status layout: four views with ids and the root LinearLayout come out of a
 * five-slot array. Two variables can be set by id, progress and view model, and each setter only
 * stores its value. executeBindings reads neither value, so setting them changes no view and
 * leaves the dirty flag unchanged.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ConnectionStatusBinding extends ConnectionStatusBaseBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.connection_imageView, 1);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.connection_progressBar, 2);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.title_textView, 3);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.subtext_textView, 4);
  }

  private long mDirtyFlags = -1L;

  private final LinearLayout rootLayout;


  public ConnectionStatusBinding(@androidx.annotation.NonNull DataBindingComponent bindingComponent,
      @androidx.annotation.NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes,
        sViewsWithIds));
  }

  private ConnectionStatusBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Argument order follows the superclass parameters. For example, subtext_textView in slot 4 is
    // passed before title_textView in slot 3.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.ProgressBar) bindings[2]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[3]
        );
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Id 18 routes to setProgress. The cast unboxes the value, so a null or non-Integer value
    // throws instead of returning false.
    if (18 == variableId) {
      setProgress((int) variable);
    }
    else if (23 == variableId) {
      setViewModel((com.jalrerel.hqxlivestream.connectionScreen.ConnectionViewModel) variable);
    }
    else {
      // Any other id is reported as not handled, unlike the layouts in this package that declare
      // no variables.
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable com.jalrerel.hqxlivestream.connectionScreen.ConnectionViewModel ViewModel) {
    this.mViewModel = ViewModel;
  }

  public void setProgress(int Progress) {
    this.mProgress = Progress;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable, int fieldId
      ) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0L;
    }
  }
}
