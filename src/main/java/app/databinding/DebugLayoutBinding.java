/*
 * Declares a debug screen built from the layout_debug resource: six check boxes, a text view, a
 * scroll view, a linear layout and a constraint layout root. Both inflate overloads end in
 * inflateInternal with no parent and no attachment, and that call creates the concrete binding for
 * the layout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class DebugLayoutBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox fifthCheckBox;

  @NonNull
  public final CheckBox firstCheckBox;

  @NonNull
  public final CheckBox fourthCheckBox;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final CheckBox secondCheckBox;

  @NonNull
  public final CheckBox sixthCheckBox;

  @NonNull
  public final TextView textView;

  @NonNull
  public final CheckBox thirdCheckBox;

  /**
   * The parameter order interleaves the check boxes with the layouts and text view; a subclass
   * must follow this order, not the field order.
   */
  protected DebugLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, CheckBox firstCheckBox, CheckBox secondCheckBox,
      LinearLayout linearLayout, TextView textView, CheckBox thirdCheckBox, CheckBox fourthCheckBox,
      ScrollView scrollView, CheckBox fifthCheckBox, CheckBox sixthCheckBox) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.firstCheckBox = firstCheckBox;
    this.secondCheckBox = secondCheckBox;
    this.linearLayout = linearLayout;
    this.textView = textView;
    this.thirdCheckBox = thirdCheckBox;
    this.fourthCheckBox = fourthCheckBox;
    this.scrollView = scrollView;
    this.fifthCheckBox = fifthCheckBox;
    this.sixthCheckBox = sixthCheckBox;
  }

  @NonNull
  public static DebugLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // the result is not used; inflation always goes on without a binding component
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, null);
  }

  @NonNull
  public static DebugLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The cast requires the binding created for layout_debug to be a DebugLayoutBinding; with a
    // null parent and attachToParent false, the caller must add the returned root view itself.
    return (DebugLayoutBinding)ViewDataBinding.inflateInternal(inflater, com.jalrerel.hqxlivestream.R.layout.layout_debug, null, false, component);
  }
}
