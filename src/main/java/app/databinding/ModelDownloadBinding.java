/*
 * Binds the model download layout. mapBindings fills seven slots, the root at 0 and six views with
 * ids at 1 to 6, and the constructor passes them up in ModelDownloadBaseBinding's parameter order.
 * With no variables and no observed fields, the dirty flag only records that a bind pass is due,
 * and executeBindings writes nothing to the views.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ModelDownloadBinding extends ModelDownloadBaseBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.modelVersion_textView, 1);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.model_imageView, 2);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.downloadStatus_textView, 3);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.version_textView, 4);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.download_progressBar, 5);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.restart_textView, 6);
  }

  /**
   * Starts with every bit set; the constructor's invalidateAll replaces this with 0x1 before any
   * pass runs.
   */
  private long mDirtyFlags = -1L;

  public ModelDownloadBinding(@androidx.annotation.NonNull DataBindingComponent bindingComponent,
      @androidx.annotation.NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes,
        sViewsWithIds));
  }

  private ModelDownloadBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot 5, the progress bar, comes first because argument order follows the superclass, not the
    // slot numbers.
    super(bindingComponent, root, 0
        , (android.widget.ProgressBar) bindings[5]
        , (android.widget.TextView) bindings[3]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[6]
        , (android.widget.RelativeLayout) bindings[0]
        , (android.widget.TextView) bindings[4]
        );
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
    // The lock keeps this read consistent with the writes made by invalidateAll and
    // executeBindings.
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
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0L;
    }
  }
}
