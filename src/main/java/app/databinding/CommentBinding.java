/*
 * Wraps the comment layout, whose single bound view is a BackPressEditText. It binds an already
 * inflated view through the library, which gives callers a typed field instead of a view lookup.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalrerel.hqxlivestream.R;
import com.jalrerel.hqxlivestream.customView.BackPressEditText;

public abstract class CommentBinding extends ViewDataBinding {
  @NonNull
  public final BackPressEditText commentEditText;

  protected CommentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BackPressEditText commentEditText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.commentEditText = commentEditText;
  }

  @NonNull
  public static CommentBinding bind(@NonNull View view) {
    // the default component is looked up, but the binding is made without one
    DataBindingUtil.getDefaultComponent();
    return bind(view, null);
  }

  @NonNull
  public static CommentBinding bind(@NonNull View view, @Nullable Object component) {
    // Hands the view and layout_comment to the library, which returns the binding mapped to that
    // layout. The cast assumes that binding extends this class.
    return (CommentBinding)bind(component, view, R.layout.layout_comment);
  }
}
