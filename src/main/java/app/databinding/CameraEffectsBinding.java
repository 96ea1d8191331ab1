/*
 * Binds the camera controls layout variant that has no comment field. It maps four views with ids,
 * plus the root, out of a five-slot view array and passes null for the comment binding. The layout
 * declares no variables, so a bind pass only clears the dirty flags, which record whether a rebind
 * is still due.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class CameraEffectsBinding extends CameraControlsBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each view id to its slot in the array filled by mapBindings; slot 0 is the root.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.effects_layout, 1);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.cancel_button, 2);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.done_button, 3);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.phototalk_button, 4);
  }

  /**
   * Every bit starts set, so the binding counts as pending until its first pass. The constructor's
   * invalidateAll then replaces this value with 0x4.
   */
  private long mDirtyFlags = -1L;


  public CameraEffectsBinding(@androidx.annotation.NonNull DataBindingComponent bindingComponent,
      @androidx.annotation.NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes,
        sViewsWithIds));
  }

  private CameraEffectsBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Arguments follow the superclass parameter order, not the slot order. For example,
    // cancel_button from slot 2 comes first and the root from slot 0 comes second.
    super(bindingComponent, root, 1
        , (android.widget.ImageView) bindings[2]
        , (android.widget.RelativeLayout) bindings[0]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.LinearLayout) bindings[1]
        , null
        , (android.widget.ImageView) bindings[4]
        );
    // Clears the tag the root carried for mapping; setRootTag then attaches this binding to the
    // root view.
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
  public boolean setVariable(int variableId, Object variable)  {
    // The layout declares no variables; like the generated code, any id is accepted.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable,
      int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeCommentBinding((CommentBinding) variable, fieldId);
    }
    return false;
  }
  private boolean onChangeCommentBinding(CommentBinding CommentBinding, int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized(this) {
          mDirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0L;
    }
  }
}
