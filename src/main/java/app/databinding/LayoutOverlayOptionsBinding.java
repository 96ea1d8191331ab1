/*
 * Maps the overlay options layout into fifteen slots, hands them to the base binding, then wires
 * the drawing-tool clicks from the view model. Two dirty bits are kept: 0x2 set by invalidateAll
 * and 0x1 set by setViewModel. Either bit leads executeBindings to clear both and, when a view
 * model is present, to attach three click listeners that each pass one OSD tool to it. No
 * observable fields are watched, so only these two calls trigger a pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Space;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import control.ControlViewModel;

import com.jalrerel.hqxlivestream.R;
import com.jalrerel.hqxlivestream.customView.ColorPalette;
import com.jalrerel.hqxlivestream.customView.PermissionImageView;
import com.jalrerel.hqxlivestream.customView.osd.OSD;

/**
 * Binding of layout_overlay_options: the root (slot 0) and fourteen views found by id. The view
 * model's drawing tools are bound to the pencil, options and close buttons.
 */
public class LayoutOverlayOptionsBinding extends OverlayOptionsBinding {
  /**
   * There are no included layouts, so every view is found through the id table below.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.drawing_button, 1);
    sViewsWithIds.put(R.id.overlay_menu_outer, 2);
    sViewsWithIds.put(R.id.layout_toolbar_ext, 3);
    sViewsWithIds.put(R.id.undo_imageView, 4);
    sViewsWithIds.put(R.id.redo_imageView, 5);
    sViewsWithIds.put(R.id.clear_imageView, 6);
    sViewsWithIds.put(R.id.space, 7);
    sViewsWithIds.put(R.id.layout_color_palette, 8);
    sViewsWithIds.put(R.id.space2, 9);
    sViewsWithIds.put(R.id.layout_container, 10);
    sViewsWithIds.put(R.id.size_layout, 11);
    sViewsWithIds.put(R.id.options_layout, 12);
    sViewsWithIds.put(R.id.options_imageView, 13);
    sViewsWithIds.put(R.id.close_imageView, 14);
  }

  /**
   * -1 marks everything dirty until the constructor's invalidateAll narrows it to 0x2.
   */
  private long mDirtyFlags = -1L;

  public LayoutOverlayOptionsBinding(DataBindingComponent bindingComponent, View root) {
    // 15 slots: the root plus the fourteen ids above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes,
        sViewsWithIds));
  }

  private LayoutOverlayOptionsBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The arguments follow the base constructor's parameter order, not slot order. Slot 0, the
    // root, is passed first.
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[0]
        , (ImageView) bindings[6]
        , (ImageView) bindings[14]
        , (ImageView) bindings[13]
        , (PermissionImageView) bindings[1]
        , (ColorPalette) bindings[8]
        , (LinearLayout) bindings[10]
        , (LinearLayout) bindings[3]
        , (RelativeLayout) bindings[2]
        , (LinearLayout) bindings[12]
        , (ImageView) bindings[5]
        , (SeekBar) bindings[11]
        , (Space) bindings[7]
        , (Space) bindings[9]
        , (ImageView) bindings[4]
        );
    // Clears the mapping tag on the root, the view held in slot 0.
    this.overlayLayout.setTag(null);
    setRootTag(root);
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

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // 23 is the view model, the only variable of this layout.
    if (23 == variableId) {
      // The cast throws ClassCastException if the value for id 23 is not a ControlViewModel. Any
      // other id returns false, so the caller knows the variable was not taken.
      setViewModel((ControlViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(ControlViewModel viewModel) {
    this.viewModel = viewModel;
    // The field is written before the bit is set, so the rebind that follows reads the new model.
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
    // There are zero local fields, so no field change ever reaches this binding.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Cleared before the model is read, so a setViewModel arriving mid-pass sets 0x1 again and
      // schedules another pass.
      mDirtyFlags = 0L;
    }
    // The lambdas capture this local, so each listener keeps calling the model that was current
    // when it was attached until a later pass replaces it.
    ControlViewModel model = viewModel;
    // With a null model no listener is set or removed, so listeners from an earlier pass stay in
    // place.
    if (model != null) { // the layout's click expressions: the pencil paints, options highlights, close ends drawing
      permissionImage.setOnClickListener(v -> model.setTool(OSD.OsdTool.PAINT));
      thirdIcon.setOnClickListener(v -> model.setTool(OSD.OsdTool.HIGHLIGHT));
      secondIcon.setOnClickListener(v -> model.setTool(OSD.OsdTool.NONE));
    }
  }
}
