/*
 * Binds the camera controls variant that includes layout_comment, so the comment field holds a
 * child binding instead of null. The parent drives the child: invalidateAll, hasPendingBindings
 * and executeBindings each pass through to commentBinding. As a result, one rebind of this binding
 * also refreshes the comment view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class CameraEffectsWithCommentBinding extends CameraControlsBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;
  static {
    // There are six slots: the root at 0, the included comment binding at 1, and four views with
    // ids at 2 to 5. setIncludes records that the root holds the include that fills slot 1.
    sIncludes = new ViewDataBinding.IncludedLayouts(6);
    sIncludes.setIncludes(0, new String[] {"layout_comment"}, new int[] {1}, new int[] {com.jalrerel.hqxlivestream.R.layout.layout_comment});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.done_button, 2);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.cancel_button, 3);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.effects_layout, 4);
    sViewsWithIds.put(com.jalrerel.hqxlivestream.R.id.phototalk_button, 5);
  }

  private long mDirtyFlags = -1L;


  public CameraEffectsWithCommentBinding(@androidx.annotation.NonNull DataBindingComponent bindingComponent,
      @androidx.annotation.NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes,
        sViewsWithIds));
  }

  private CameraEffectsWithCommentBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot 1 arrives as a CommentBinding because mapBindings creates a child binding for the
    // include instead of storing a plain view there.
    super(bindingComponent, root, 1
        , (android.widget.ImageView) bindings[3]
        , (android.widget.RelativeLayout) bindings[0]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.LinearLayout) bindings[4]
        ,(CommentBinding) bindings[1]
        , (android.widget.ImageView) bindings[5]
        );
    this.rootLayout.setTag(null);
    // Registers the comment binding as contained, so it is rebound as part of this binding rather
    // than on its own schedule.
    setContainedBinding(this.commentBinding);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x4L;
    }
    commentBinding.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // A pending change in the child binding also counts as pending for the parent.
    if (commentBinding.hasPendingBindings()) {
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
    // Runs the child's pending bindings in the same pass, after this binding's flags are cleared.
    ViewDataBinding.executeBindingsOn(commentBinding);
  }
}
