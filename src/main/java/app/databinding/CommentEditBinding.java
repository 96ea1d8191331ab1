/*
 * Concrete binding for the comment layout. It maps the root LinearLayout and the comment edit text
 * out of a two-slot array and passes only the edit text to the superclass. With no variables and
 * no observed fields, the dirty flag is set only by invalidateAll and cleared only by each bind
 * pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalrerel.hqxlivestream.R;

public class CommentEditBinding extends CommentBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.comment_editText, 1);
  }

  private long mDirtyFlags = -1L;

  /**
   * Kept here because the superclass constructor receives only the edit text.
   */
  private final LinearLayout rootLayout;


  public CommentEditBinding(@androidx.annotation.NonNull DataBindingComponent bindingComponent,
      @androidx.annotation.NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes,
        sViewsWithIds));
  }

  private CommentEditBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // A local field count of zero means nothing inside this layout is observed, which is why
    // onFieldChange returns false.
    super(bindingComponent, root, 0
        , (com.jalrerel.hqxlivestream.customView.BackPressEditText) bindings[1]
        );
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Leaves the binding pending, so the first scheduled pass clears the flag.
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
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0L;
    }
  }
}
