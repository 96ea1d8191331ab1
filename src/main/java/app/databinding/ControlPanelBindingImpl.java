/*
 * Binds the control-panel layout to a ReelControlsViewModel. The constructor maps 28 binding
 * slots, clears the view tags and creates 19 ClickHandler listeners, then invalidateAll schedules
 * a full pass. executeBindings works from dirty bits in mDirtyFlags. Bit 0x8 (full rebind) wires
 * each button to one listener. Bit 0x4 (handler changed) or bit 0x8 re-reads isReady and
 * getKeyboardVisibility to set row visibility, the settings icon and dropLayout. A click arrives
 * at _internalCallbackOnClick with its listener's sourceId, which calls the matching handler
 * method only when a handler is set.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;

import com.jalrerel.hqxlivestream.R;

import app.controls.ReelControlsViewModel;
import app.callback.ClickHandler;
import connection.ConnectionManager;

/**
 * Acts as the ClickCallback for every ClickHandler it creates. Each handler reports its own
 * sourceId back here.
 */
public class ControlPanelBindingImpl extends ControlPanelBinding implements ClickHandler.ClickCallback {

  /**
   * Tells mapBindings that the root (slot 0) includes base_drawers. That include's binding lands
   * at index 25 of the 28-slot array.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = new ViewDataBinding.IncludedLayouts(28);
    sIncludes.setIncludes(0, 
            new String[] {"base_drawers"},
            new int[] {25},
            new int[] {R.layout.base_drawers});
    // These views are found by id rather than by binding tag. editText goes to slot 26, and
    // relativeLayout goes to slot 27, which becomes mainLayout.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.editText, 26);
    sViewsWithIds.put(R.id.relativeLayout, 27);
  }
  // views
  private final RelativeLayout rootLayout;
  /**
   * The three rows have no public field. Together with overlayView, they are hidden when the
   * handler is ready and shown otherwise.
   */
  private final LinearLayout topRow;
  private final LinearLayout bottomRow;
  private final LinearLayout sideRow;
  // listeners
  private final android.view.View.OnClickListener mCallback1;
  /**
   * The number in each name is the sourceId given to its ClickHandler. For example, mCallback1
   * sits on menuButton and reaches case 1, which calls pressBrightness.
   */
  private final android.view.View.OnClickListener mCallback13;
  private final android.view.View.OnClickListener mCallback9;
  private final android.view.View.OnClickListener mCallback17;
  private final android.view.View.OnClickListener mCallback4;
  private final android.view.View.OnClickListener mCallback16;
  private final android.view.View.OnClickListener mCallback2;
  private final android.view.View.OnClickListener mCallback10;
  private final android.view.View.OnClickListener mCallback6;
  private final android.view.View.OnClickListener mCallback18;
  private final android.view.View.OnClickListener mCallback5;
  private final android.view.View.OnClickListener mCallback11;
  private final android.view.View.OnClickListener mCallback19;
  private final android.view.View.OnClickListener mCallback7;
  private final android.view.View.OnClickListener mCallback3;
  private final android.view.View.OnClickListener mCallback14;
  private final android.view.View.OnClickListener mCallback12;
  private final android.view.View.OnClickListener mCallback8;
  private final android.view.View.OnClickListener mCallback15;

  public ControlPanelBindingImpl(DataBindingComponent bindingComponent,
      View root) {
    // mapBindings fills a 28-entry array, indexed by the slot numbers above, before the private
    // constructor casts the entries into fields.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
  }
  private ControlPanelBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // localFieldCount 2 matches the two local field ids that onFieldChange handles: 0 for
    // viewModel and 1 for baseDrawers. Each cast picks a fixed slot. For example, slot 18 becomes
    // backButton and slot 10 becomes muteButton.
    super(bindingComponent, root, 2
      , (ImageView) bindings[18]
      , (ImageView) bindings[3]
      , (ImageView) bindings[15]
      , (ImageView) bindings[23]
      , (View) bindings[1]
      , (ImageView) bindings[11]
      , (EditText) bindings[26]
      , (ImageView) bindings[21]
      , (ImageView) bindings[19]
      , (ImageView) bindings[7]
      , (ImageView) bindings[17]
      , (BaseDrawersBinding) bindings[25]
      , (ImageView) bindings[24]
      , (ImageView) bindings[20]
      , (ImageView) bindings[16]
      , (RelativeLayout) bindings[27]
      , (ImageView) bindings[9]
      , (ImageView) bindings[8]
      , (ImageView) bindings[5]
      , (ImageView) bindings[12]
      , (RelativeLayout) bindings[22]
      , (ImageView) bindings[4]
      , (ImageView) bindings[14]
      , (ImageView) bindings[10]
      );
    // Clears the binding tags that mapBindings used to find these views. editText and mainLayout
    // were found by id, so they get no setTag call.
    this.backButton.setTag(null);
    this.menuButton.setTag(null);
    this.upButton.setTag(null);
    this.downButton.setTag(null);
    this.overlayView.setTag(null);
    this.settingsButton.setTag(null);
    this.leftButton.setTag(null);
    this.rightButton.setTag(null);
    this.homeButton.setTag(null);
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.topRow = (LinearLayout) bindings[13];
    this.topRow.setTag(null);
    this.bottomRow = (LinearLayout) bindings[2];
    this.bottomRow.setTag(null);
    this.sideRow = (LinearLayout) bindings[6];
    this.sideRow.setTag(null);
    this.zoomInButton.setTag(null);
    // Registers the included binding as a child, so its changes and rebinds are tied to this
    // binding.
    setContainedBinding(this.baseDrawers);
    this.zoomOutButton.setTag(null);
    this.moveButton.setTag(null);
    this.rotateButton.setTag(null);
    this.lightButton.setTag(null);
    this.cameraButton.setTag(null);
    this.micButton.setTag(null);
    this.screenshotButton.setTag(null);
    this.dropLayout.setTag(null);
    this.recordButton.setTag(null);
    this.stopButton.setTag(null);
    this.muteButton.setTag(null);
    setRootTag(root);
    // listeners
    mCallback1 = new ClickHandler(this, 1);
    mCallback13 = new ClickHandler(this, 13);
    mCallback9 = new ClickHandler(this, 9);
    mCallback17 = new ClickHandler(this, 17);
    mCallback4 = new ClickHandler(this, 4);
    mCallback16 = new ClickHandler(this, 16);
    mCallback2 = new ClickHandler(this, 2);
    mCallback10 = new ClickHandler(this, 10);
    mCallback6 = new ClickHandler(this, 6);
    mCallback18 = new ClickHandler(this, 18);
    mCallback5 = new ClickHandler(this, 5);
    mCallback11 = new ClickHandler(this, 11);
    mCallback19 = new ClickHandler(this, 19);
    mCallback7 = new ClickHandler(this, 7);
    mCallback3 = new ClickHandler(this, 3);
    mCallback14 = new ClickHandler(this, 14);
    mCallback12 = new ClickHandler(this, 12);
    mCallback8 = new ClickHandler(this, 8);
    mCallback15 = new ClickHandler(this, 15);
    // Runs last in the constructor so that the first bind sees every field and listener already in
    // place.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Overwrites all pending bits with 0x8 alone. That bit makes the next executeBindings wire
        // the listeners and, through the 0xc mask, read the handler.
        mDirtyFlags = 0x8L;
    }
    // The included drawers binding is invalidated too, so a full rebind covers both layouts.
    baseDrawers.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // The bits are read under the same lock that the setters and executeBindings use.
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // A pending bind in the included layout also counts as pending for this binding.
    if (baseDrawers.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
    // variable ids: 20 = viewModel, 23 = handler
    if (20 == variableId) {
      setViewModel((ConnectionManager) variable);
    }
    else if (23 == variableId) {
      setHandler((ReelControlsViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setViewModel(ConnectionManager ViewModel) {
    // Only stores the value. It sets no dirty bit and requests no rebind, and executeBindings
    // never reads this field.
    this.viewModel = ViewModel;
  }

  @Override
  public void setHandler(ReelControlsViewModel handler) {
    this.handler = handler;
    synchronized(this) {
        // Bit 0x4 marks the handler as changed. It is enough to pass the 0xc test in
        // executeBindings but not the 0x8 listener-wiring test.
        mDirtyFlags |= 0x4L;
    }
    // Observers of this binding are told that variable 23 (handler) changed before the rebind is
    // queued.
    notifyPropertyChanged(23);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot 0 is the viewModel and slot 1 is the baseDrawers child. Any other slot reports no
    // change.
    switch (localFieldId) {
        case 0 :
            return onViewModelChanged((ConnectionManager) object, fieldId);
        case 1 :
            return onBaseDrawersChanged((BaseDrawersBinding) object, fieldId);
    }
    return false;
  }
  private boolean onViewModelChanged(ConnectionManager ViewModel, int fieldId) {
    // Only field id 0 is treated as a change. It sets bit 0x1, which makes hasPendingBindings true
    // but matches neither 0x8 nor 0xc, so no view here is updated from it.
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
  private boolean onBaseDrawersChanged(BaseDrawersBinding BaseDrawers, int fieldId) {
    // Sets bit 0x2 on a change with field id 0. Like 0x1, this only leads to a pass that ends in
    // executeBindingsOn(baseDrawers).
    switch (fieldId) {
      case 0: {
        synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
          return true;
      }
    }
    return false;
  }

  @Override
  public void setLifecycleOwner(LifecycleOwner owner) {
    // The owner is forwarded to the included binding so that both observe the same lifecycle.
    super.setLifecycleOwner(owner);
    baseDrawers.setLifecycleOwner(owner);
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Takes a snapshot of the bits and clears them under the lock. A setter that runs during
        // the pass then sets fresh bits for the next pass instead of being lost.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    int handlerIsReadyIcon = 0;
    int handlerIsReadyViewGoneViewVisible = 0;
    Drawable settingsButtonDrawable = null;
    // Reads the handler into a local once, so that every value in this pass comes from the same
    // object.
    ReelControlsViewModel handler = this.handler;
    int handlerGetKeyboardVisibility = 0;
    boolean handlerIsReady = false;

    // handler changed or full rebind
    if ((dirtyFlags & 0xcL) != 0) {
        // With no handler, isReady stays false and the keyboard visibility stays 0 (View.VISIBLE).
        // The rows are therefore shown, the settings icon is ic_hqxbutton_down, and dropLayout is
        // visible.
        if (handler != null) {
          // read handler.isReady()
          handlerIsReady = handler.isReady();
          // read handler.getKeyboardVisibility()
          handlerGetKeyboardVisibility = handler.getKeyboardVisibility();
        }
      if((dirtyFlags & 0xcL) != 0) {
        if(handlerIsReady) {
            dirtyFlags |= 0x20L;
            dirtyFlags |= 0x80L;
        }
        else {
            dirtyFlags |= 0x10L;
            dirtyFlags |= 0x40L;
        }
      }

        // read handler.isReady() ? R.drawable.ic_button_power : R.drawable.ic_hqxbutton_down
        handlerIsReadyIcon = (handlerIsReady) ? R.drawable.ic_button_power : R.drawable.ic_hqxbutton_down;
        // read handler.isReady() ? View.GONE : View.VISIBLE
        handlerIsReadyViewGoneViewVisible = ((handlerIsReady) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        // The drawable is resolved through AppCompatResources with the settings button's own
        // context. ic_button_power is used when ready, and ic_hqxbutton_down otherwise.
        settingsButtonDrawable = AppCompatResources.getDrawable(settingsButton.getContext(), handlerIsReadyIcon);
    }
    // full rebind: wire the click listeners
    if ((dirtyFlags & 0x8L) != 0) {
      // Each button gets the listener whose sourceId picks its action in _internalCallbackOnClick.
      // For example, backButton uses mCallback14, which reaches case 14 and calls pressSelect.
      this.backButton.setOnClickListener(mCallback14);
      this.menuButton.setOnClickListener(mCallback1);
      this.upButton.setOnClickListener(mCallback11);
      this.downButton.setOnClickListener(mCallback18);
      this.settingsButton.setOnClickListener(mCallback8);
      this.leftButton.setOnClickListener(mCallback17);
      this.rightButton.setOnClickListener(mCallback15);
      this.homeButton.setOnClickListener(mCallback4);
      this.zoomInButton.setOnClickListener(mCallback13);
      this.zoomOutButton.setOnClickListener(mCallback19);
      this.moveButton.setOnClickListener(mCallback16);
      this.rotateButton.setOnClickListener(mCallback12);
      this.lightButton.setOnClickListener(mCallback6);
      this.cameraButton.setOnClickListener(mCallback5);
      this.micButton.setOnClickListener(mCallback3);
      this.screenshotButton.setOnClickListener(mCallback9);
      this.recordButton.setOnClickListener(mCallback2);
      this.stopButton.setOnClickListener(mCallback10);
      this.muteButton.setOnClickListener(mCallback7);
    }
    // Applies the values computed above under the same 0xc condition. A single boolean drives
    // overlayView and all three rows, so they always share one visibility.
    if ((dirtyFlags & 0xcL) != 0) {
      this.overlayView.setVisibility(handlerIsReadyViewGoneViewVisible);
      ImageViewBindingAdapter.setImageDrawable(this.settingsButton, settingsButtonDrawable);
      this.topRow.setVisibility(handlerIsReadyViewGoneViewVisible);
      this.bottomRow.setVisibility(handlerIsReadyViewGoneViewVisible);
      this.sideRow.setVisibility(handlerIsReadyViewGoneViewVisible);
      // The handler's integer is passed to setVisibility as it stands, so getKeyboardVisibility
      // has to return a View visibility constant.
      this.dropLayout.setVisibility(handlerGetKeyboardVisibility);
    }
    // The included layout is bound after this layout's own views, in the same pass.
    executeBindingsOn(baseDrawers);
  }

  @Override
  public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {

    switch(sourceId) {
      // Reached from menuButton via mCallback1.
      case 1: {
        // localize variables for thread safety
        ReelControlsViewModel handler = this.handler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.pressBrightness(callbackArg_0);
        }
        break;
      }
      // Reached from recordButton via mCallback2.
      case 2: {
        // localize variables for thread safety
        ReelControlsViewModel handler = this.handler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.pressUp(callbackArg_0);
        }
        break;
      }
      // Reached from micButton via mCallback3.
      case 3: {
        // localize variables for thread safety
        ReelControlsViewModel handler = this.handler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.pressVideo(callbackArg_0);
        }
        break;
      }
      // Reached from homeButton via mCallback4.
      case 4: {
        // localize variables for thread safety
        ReelControlsViewModel handler = this.handler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.pressAutolog(callbackArg_0);
        }
        break;
      }
      // Reached from cameraButton via mCallback5.
      case 5: {
        // localize variables for thread safety
        ReelControlsViewModel handler = this.handler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.pressCamera(callbackArg_0);
        }
        break;
      }
      // Reached from lightButton via mCallback6.
      case 6: {
        // localize variables for thread safety
        ReelControlsViewModel handler = this.handler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.pressFolder(callbackArg_0);
        }
        break;
      }
      // Reached from muteButton via mCallback7.
      case 7: {
        // localize variables for thread safety
        ReelControlsViewModel handler = this.handler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.pressMic(callbackArg_0);
        }
        break;
      }
      // Reached from settingsButton via mCallback8.
      case 8: {
        // localize variables for thread safety
        ReelControlsViewModel handler = this.handler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.pressMenu(callbackArg_0);
        }
        break;
      }
      // Reached from screenshotButton via mCallback9.
      case 9: {
        // localize variables for thread safety
        ReelControlsViewModel handler = this.handler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        // getRoot().getContext()
        android.content.Context rootGetContext = null;
        // getRoot()
        android.view.View root = null;
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          // read getRoot()
          root = getRoot();
          // read getRoot().getContext()
          rootGetContext = root.getContext();

          // Sonde and pencil also receive the root view's context. They read it only after the
          // null check passes.
          handler.pressSonde(rootGetContext, callbackArg_0);
        }
        break;
      }
      // Reached from stopButton via mCallback10.
      case 10: {
        // localize variables for thread safety
        ReelControlsViewModel handler = this.handler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.pressPhototalk(callbackArg_0);
        }
        break;
      }
      // Reached from upButton via mCallback11.
      case 11: {
        // localize variables for thread safety
        ReelControlsViewModel handler = this.handler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.pressDown(callbackArg_0);
        }
        break;
      }
      // Reached from rotateButton via mCallback12.
      case 12: {
        // localize variables for thread safety
        ReelControlsViewModel handler = this.handler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.pressZero(callbackArg_0);
        }
        break;
      }
      // Reached from zoomInButton via mCallback13.
      case 13: {
        // localize variables for thread safety
        ReelControlsViewModel handler = this.handler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.pressRight(callbackArg_0);
        }
        break;
      }
      // Reached from backButton via mCallback14.
      case 14: {
        // localize variables for thread safety
        ReelControlsViewModel handler = this.handler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.pressSelect(callbackArg_0);
        }
        break;
      }
      // Reached from rightButton via mCallback15.
      case 15: {
        // localize variables for thread safety
        ReelControlsViewModel handler = this.handler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.pressLeft(callbackArg_0);
        }
        break;
      }
      // Reached from moveButton via mCallback16.
      case 16: {
        // localize variables for thread safety
        ReelControlsViewModel handler = this.handler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        // getRoot().getContext()
        android.content.Context rootGetContext = null;
        // getRoot()
        android.view.View root = null;
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          // read getRoot()
          root = getRoot();
          // read getRoot().getContext()
          rootGetContext = root.getContext();

          handler.pressPencil(rootGetContext, callbackArg_0);
        }
        break;
      }
      // Reached from leftButton via mCallback17.
      case 17: {
        // localize variables for thread safety
        ReelControlsViewModel handler = this.handler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.rotate(callbackArg_0);
        }
        break;
      }
      // Reached from downButton via mCallback18.
      case 18: {
        // localize variables for thread safety
        ReelControlsViewModel handler = this.handler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          // The two note actions take no view argument, unlike the other actions.
          handler.sendNoteKeys();
        }
        break;
      }
      // Reached from zoomOutButton via mCallback19.
      case 19: {
        // localize variables for thread safety
        ReelControlsViewModel handler = this.handler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.sendNote();
        }
        break;
      }
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
