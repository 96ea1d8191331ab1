/*
 * Binds the landscape control panel layout. The constructor maps 28 view slots, including the
 * base_drawers include, into the parent's fields, builds nineteen fixed click callbacks and
 * requests a full rebind. setHandler marks the handler bit and schedules a pass. executeBindings
 * then reads the handler's ready state and keyboard visibility to set row visibility, the settings
 * icon and the drop layout, attaches listeners only on a full rebind, and always rebinds the
 * drawers. A click comes back through _internalCallbackOnClick, which calls the handler method for
 * that callback's number and does nothing while the handler is null.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.jalrerel.hqxlivestream.R;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import app.controls.ReelControlsViewModel;
import app.callback.ClickHandler;
import connection.ConnectionManager;

/**
 * Binds the control panel layout to a ReelControlsViewModel handler. All nineteen buttons send
 * their clicks through ClickHandler ids to _internalCallbackOnClick.
 */
public class ControlPanelBindingLandImpl extends ControlPanelBinding implements ClickHandler.ClickCallback {

    /**
     * Built once in the static block and shared by all instances: it says that root slot 0
     * contains one include, whose binding lands at slot 25.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views with no binding expression, found by resource id rather than by binding tag during
     * mapping; each id maps to the slot index its view is stored at.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Views the parent binding has no fields for, so they are kept here and taken from the mapped
     * array in the constructor.
     */
    private final RelativeLayout rootLayout;
    /**
     * The three button rows share one visibility computed from the handler's ready state.
     */
    private final LinearLayout topLayout;
    private final LinearLayout middleLayout;
    private final LinearLayout bottomLayout;
    /**
     * Each callback is created once in the constructor and forwards to _internalCallbackOnClick
     * with its own number. Being final, none is ever replaced, so setting a new handler needs no
     * new listeners.
     */
    private final View.OnClickListener mCallback15;
    private final View.OnClickListener mCallback11;
    private final View.OnClickListener mCallback19;
    private final View.OnClickListener mCallback6;
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback16;
    private final View.OnClickListener mCallback12;
    private final View.OnClickListener mCallback9;
    private final View.OnClickListener mCallback5;
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback17;
    private final View.OnClickListener mCallback13;
    private final View.OnClickListener mCallback8;
    private final View.OnClickListener mCallback4;
    private final View.OnClickListener mCallback14;
    private final View.OnClickListener mCallback10;
    private final View.OnClickListener mCallback18;
    private final View.OnClickListener mCallback7;
    private final View.OnClickListener mCallback3;
    /**
     * Bit 1 means the status view model changed, 2 the drawers changed, 4 the handler was set, and
     * 8 asks for a full rebind. executeBindings acts only on bit 8 and on the mask 12 (4|8).
     */
    private long mDirtyFlags;

    static {
        // There are 28 slots: 0 is the root, 25 holds the base_drawers include, and 26 and 27 are
        // the id-only views. The remaining slots are the views cast in the constructor.
        sIncludes = new ViewDataBinding.IncludedLayouts(28);
        // The first argument, 0, is the slot of the view that holds the include. The layout id
        // tells mapBindings to create the include's binding, which is why bindings[25] can be cast
        // to BaseDrawersBinding.
        sIncludes.setIncludes(0, new String[]{"base_drawers"}, new int[]{25}, new int[]{R.layout.base_drawers });
        sViewsWithIds = new SparseIntArray();
        // editText and relativeLayout have only ids in the layout, so they reach bindings[26] and
        // bindings[27] through this map and are cast to EditText and RelativeLayout in the private
        // constructor.
        sViewsWithIds.put(R.id.editText, 26);
        sViewsWithIds.put(R.id.relativeLayout, 27);
    }


    /**
     * Entry point used when inflating: it maps the view tree into an array and passes it to the
     * private constructor, which does all field setup.
     */
    public ControlPanelBindingLandImpl(DataBindingComponent bindingComponent, View root) {
        // The slot count passed here must equal the size given to sIncludes. Otherwise the indices
        // cast in the private constructor fall outside the array.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }

    /**
     * Runs on the array mapBindings filled. The parent constructor assigns the named view fields
     * from the casts, so the setTag calls below can only follow super.
     */
    private ControlPanelBindingLandImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount is 2, to match onFieldChange: field 0 is the status view model and field
        // 1 is the drawers. Each cast must match the view type found at that slot.
        super(bindingComponent, root, 2, (ImageView) bindings[21], (ImageView) bindings[6], (ImageView) bindings[18], (ImageView) bindings[2], (View) bindings[4], (ImageView) bindings[14], (EditText) bindings[26], (ImageView) bindings[24], (ImageView) bindings[22], (ImageView) bindings[10], (ImageView) bindings[20], (BaseDrawersBinding) bindings[25], (ImageView) bindings[3], (ImageView) bindings[23], (ImageView) bindings[19], (RelativeLayout) bindings[27], (ImageView) bindings[12], (ImageView) bindings[11], (ImageView) bindings[8], (ImageView) bindings[15], (RelativeLayout) bindings[1], (ImageView) bindings[7], (ImageView) bindings[17], (ImageView) bindings[13]);
        // All bits stay set until invalidateAll below narrows them to the full-rebind bit.
        this.mDirtyFlags = -1;
        // Clears the tag that mapBindings used to find each bound view.
        this.backButton.setTag((Object) null);
        this.menuButton.setTag((Object) null);
        this.upButton.setTag((Object) null);
        this.downButton.setTag((Object) null);
        this.overlayView.setTag((Object) null);
        this.settingsButton.setTag((Object) null);
        this.leftButton.setTag((Object) null);
        this.rightButton.setTag((Object) null);
        this.homeButton.setTag((Object) null);
        // Slots 0, 16, 5 and 9 are the root and the top, middle and bottom rows. These are taken
        // here rather than in super because the parent does not declare them.
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag((Object) null);
        this.topLayout = (LinearLayout) bindings[16];
        this.topLayout.setTag((Object) null);
        this.middleLayout = (LinearLayout) bindings[5];
        this.middleLayout.setTag((Object) null);
        this.bottomLayout = (LinearLayout) bindings[9];
        this.bottomLayout.setTag((Object) null);
        this.zoomInButton.setTag((Object) null);
        // Marks the drawers include as a child of this binding; this must run after super has
        // assigned baseDrawers, or the call would see null.
        setContainedBinding(this.baseDrawers);
        this.zoomOutButton.setTag((Object) null);
        this.moveButton.setTag((Object) null);
        this.rotateButton.setTag((Object) null);
        this.lightButton.setTag((Object) null);
        this.cameraButton.setTag((Object) null);
        this.micButton.setTag((Object) null);
        this.screenshotButton.setTag((Object) null);
        this.dropLayout.setTag((Object) null);
        this.recordButton.setTag((Object) null);
        this.stopButton.setTag((Object) null);
        this.muteButton.setTag((Object) null);
        // Stores this binding on the root view, so the binding can be looked up from the inflated
        // view later.
        setRootTag(root);
        // The number given to each ClickHandler is the case label it reaches in _internalCallbackOnClick. Which
        // view gets which handler is set in executeBindings, not by field name; for example
        // mCallback16 sits on backButton and calls pressSelect.
        this.mCallback15 = new ClickHandler(this, 15);
        this.mCallback11 = new ClickHandler(this, 11);
        this.mCallback19 = new ClickHandler(this, 19);
        this.mCallback6 = new ClickHandler(this, 6);
        this.mCallback2 = new ClickHandler(this, 2);
        this.mCallback16 = new ClickHandler(this, 16);
        this.mCallback12 = new ClickHandler(this, 12);
        this.mCallback9 = new ClickHandler(this, 9);
        this.mCallback5 = new ClickHandler(this, 5);
        this.mCallback1 = new ClickHandler(this, 1);
        this.mCallback17 = new ClickHandler(this, 17);
        this.mCallback13 = new ClickHandler(this, 13);
        this.mCallback8 = new ClickHandler(this, 8);
        this.mCallback4 = new ClickHandler(this, 4);
        this.mCallback14 = new ClickHandler(this, 14);
        this.mCallback10 = new ClickHandler(this, 10);
        this.mCallback18 = new ClickHandler(this, 18);
        this.mCallback7 = new ClickHandler(this, 7);
        this.mCallback3 = new ClickHandler(this, 3);
        // Sets bit 8, so the first pass attaches the listeners and computes the handler-driven
        // visibility and icon.
        invalidateAll();
    }

    /**
     * Replaces all bits with 8, the full-rebind bit. Because 8 also falls inside the mask 12, the
     * next pass redoes both listener wiring and the handler-driven views.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 8;
        }
        // The drawers are invalidated too, so the executeBindingsOn call at the end of the next
        // pass finds work to do in the include.
        this.baseDrawers.invalidateAll();
        // Schedules executeBindings rather than running it now; several invalidations before the
        // pass collapse into one.
        requestRebind();
    }

    /**
     * Pending means this binding still has dirty bits, or the drawers include has bindings of its
     * own still to run.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        if (this.baseDrawers.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Local field 0 is the status view model and 1 the drawers include. A true return tells the
     * base class the change dirtied this binding so a rebind follows; unknown ids return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeStatusViewModel((ConnectionManager) object, fieldId);
            case 1:
                return onChangeDrawers((BaseDrawersBinding) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * Sets bit 1. executeBindings tests only bits 8 and 12, so a pass started by bit 1 alone just
     * rebinds the drawers.
     */
    private boolean onChangeStatusViewModel(ConnectionManager viewModel, int fieldId) {
        // Only fieldId 0 marks this binding dirty; changes to any other property id are ignored.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    /**
     * Same rule as the status view model: only fieldId 0 counts, and it sets bit 2, which leads to
     * a pass that only rebinds the drawers.
     */
    private boolean onChangeDrawers(BaseDrawersBinding drawers, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        return true;
    }

    /**
     * Hands the same lifecycle owner to the include so both bindings follow one lifecycle.
     */
    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.baseDrawers.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Id 20 is the status view model and 23 the handler. Any other id returns false, telling the
     * caller this layout has no such variable. For example, setVariable(23, vm) goes through
     * setHandler and sets bit 4.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (20 == variableId) {
            setStatusViewModel((ConnectionManager) variable);
        } else if (23 != variableId) {
            return false;
        } else {
            setHandler((ReelControlsViewModel) variable);
        }
        return true;
    }

    /**
     * This only stores the reference. It sets no dirty bit and requests no rebind, so the views do
     * not change from this call alone.
     */
    public void setStatusViewModel(ConnectionManager ViewModel) {
        this.viewModel = ViewModel;
    }

    /**
     * Example: on a binding whose flags are 0, this leaves them at 4. The next pass sees 4 & 12 !=
     * 0 and updates visibility, icon and drop layout, but skips listener wiring because bit 8 is
     * clear.
     */
    @Override
    public void setHandler(ReelControlsViewModel Handler) {
        this.handler = Handler;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        // Tells observers of this binding that its property 23, the handler, changed.
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    /**
     * Copies and clears the flags under the lock first, so a change that arrives during the pass
     * sets fresh bits and gets its own pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        boolean isReady;
        int keyboardVisibility;
        long branchFlag;
        Drawable drawableVal2;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // The handler is read once, so the whole pass uses one reference even if setHandler runs
        // meanwhile.
        ReelControlsViewModel handler = this.handler;
        int handlerKeyboardVisibilityViewVISIBLEViewGONE = 0;
        // 12 is 4|8: either the handler changed or a full rebind was requested.
        if ((dirtyFlags & 12) != 0) {
            // A null handler counts as not ready, with keyboardVisibility 0 (VISIBLE).
            if (handler != null) {
                // Both values are read only in a pass that has bit 4 or 8, so a handler's later
                // state changes reach the views only after another setHandler or invalidateAll.
                isReady = handler.isReady();
                keyboardVisibility = handler.getKeyboardVisibility();
            } else {
                isReady = false;
                keyboardVisibility = 0;
            }
            if ((dirtyFlags & 12) != 0) {
                if (isReady) {
                    dirtyFlags |= 32;
                    branchFlag = 128;
                } else {
                    dirtyFlags |= 16;
                    branchFlag = 64;
                }
                dirtyFlags |= branchFlag;
            }
            // The icon's Context comes from settingsButton itself. Ready shows ic_button_power;
            // otherwise ic_hqxbutton_down is shown.
            drawableVal2 = AppCompatResources.getDrawable(this.settingsButton.getContext(), isReady ? R.drawable.ic_button_power : R.drawable.ic_hqxbutton_down);
            // 8 is View.GONE and 0 is View.VISIBLE. A ready handler hides the overlay and the
            // three button rows; a handler that is not ready shows them.
            handlerKeyboardVisibilityViewVISIBLEViewGONE = isReady ? 8 : 0;
        } else {
            // keyboardVisibility is reset here, but the block that applies it checks the same 12
            // mask, so it is not used on this path.
            drawableVal2 = null;
            keyboardVisibility = 0;
        }
        // Listeners are attached only on a full rebind. The callbacks never change, and each one
        // reads the current handler when clicked.
        if ((dirtyFlags & 8) != 0) {
            this.backButton.setOnClickListener(this.mCallback16);
            this.menuButton.setOnClickListener(this.mCallback3);
            this.upButton.setOnClickListener(this.mCallback13);
            this.downButton.setOnClickListener(this.mCallback1);
            // settingsButton gets callback 10, which reaches pressMenu; its icon is also replaced
            // below whenever the handler bits are set.
            this.settingsButton.setOnClickListener(this.mCallback10);
            this.leftButton.setOnClickListener(this.mCallback19);
            this.rightButton.setOnClickListener(this.mCallback17);
            this.homeButton.setOnClickListener(this.mCallback6);
            this.zoomInButton.setOnClickListener(this.mCallback15);
            this.zoomOutButton.setOnClickListener(this.mCallback2);
            this.moveButton.setOnClickListener(this.mCallback18);
            this.rotateButton.setOnClickListener(this.mCallback14);
            this.lightButton.setOnClickListener(this.mCallback8);
            this.cameraButton.setOnClickListener(this.mCallback7);
            this.micButton.setOnClickListener(this.mCallback5);
            this.screenshotButton.setOnClickListener(this.mCallback11);
            this.recordButton.setOnClickListener(this.mCallback4);
            this.stopButton.setOnClickListener(this.mCallback12);
            this.muteButton.setOnClickListener(this.mCallback9);
        }
        // All six views are updated together from values computed in the first block, so they
        // always reflect the same handler state.
        if ((dirtyFlags & 12) != 0) {
            ((TextView) this.overlayView).setVisibility(handlerKeyboardVisibilityViewVISIBLEViewGONE);
            // Sets the drawable chosen above on settingsButton through the data binding image
            // adapter.
            ImageViewBindingAdapter.setImageDrawable(this.settingsButton, drawableVal2);
            this.topLayout.setVisibility(handlerKeyboardVisibilityViewVISIBLEViewGONE);
            this.middleLayout.setVisibility(handlerKeyboardVisibilityViewVISIBLEViewGONE);
            this.bottomLayout.setVisibility(handlerKeyboardVisibilityViewVISIBLEViewGONE);
            // The handler's value is used as-is, so getKeyboardVisibility must return a View
            // visibility constant.
            this.dropLayout.setVisibility(keyboardVisibility);
        }
        // The included drawers are rebound on every pass, whatever flags are set here.
        executeBindingsOn(this.baseDrawers);
    }

    /**
     * Runs when a button is clicked, not during binding. It reads this.handler at click time, so
     * clicks before setHandler, or after it was set to null, do nothing. Example: a zoomInButton
     * click carries number 15 and reaches pressRight.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Starts true and is cleared only by the one case that runs, so each click sees a value
        // based on its own handler read.
        boolean handlerNotNull = true;
        switch (sourceId) {
            case 3:
                ReelControlsViewModel handler = this.handler;
                if (handler == null) {
                    handlerNotNull = false;
                }
                if (handlerNotNull) {
                    handler.pressBrightness(callbackArg_0);
                    return;
                }
                return;
            case 13:
                ReelControlsViewModel handler2 = this.handler;
                if (handler2 == null) {
                    handlerNotNull = false;
                }
                if (handlerNotNull) {
                    handler2.pressDown(callbackArg_0);
                    return;
                }
                return;
            case 14:
                ReelControlsViewModel handler3 = this.handler;
                if (handler3 == null) {
                    handlerNotNull = false;
                }
                if (handlerNotNull) {
                    handler3.pressZero(callbackArg_0);
                    return;
                }
                return;
            case 15:
                ReelControlsViewModel handler4 = this.handler;
                if (handler4 == null) {
                    handlerNotNull = false;
                }
                if (handlerNotNull) {
                    handler4.pressRight(callbackArg_0);
                    return;
                }
                return;
            case 16:
                ReelControlsViewModel handler5 = this.handler;
                if (handler5 == null) {
                    handlerNotNull = false;
                }
                if (handlerNotNull) {
                    handler5.pressSelect(callbackArg_0);
                    return;
                }
                return;
            case 17:
                ReelControlsViewModel handler6 = this.handler;
                if (handler6 == null) {
                    handlerNotNull = false;
                }
                if (handlerNotNull) {
                    handler6.pressLeft(callbackArg_0);
                    return;
                }
                return;
            case 18:
                ReelControlsViewModel handler7 = this.handler;
                if (handler7 == null) {
                    handlerNotNull = false;
                }
                if (handlerNotNull) {
                    // pressPencil and pressSonde also receive the root view's Context.
                    handler7.pressPencil(getRoot().getContext(), callbackArg_0);
                    return;
                }
                return;
            case 19:
                ReelControlsViewModel handler8 = this.handler;
                if (handler8 == null) {
                    handlerNotNull = false;
                }
                if (handlerNotNull) {
                    handler8.rotate(callbackArg_0);
                    return;
                }
                return;
            case 1:
                ReelControlsViewModel handler25 = this.handler;
                if (handler25 == null) {
                    handlerNotNull = false;
                }
                if (handlerNotNull) {
                    // Cases 1 and 2 call handler methods that take no view, unlike the other
                    // cases, which all pass on the clicked view.
                    handler25.sendNoteKeys();
                    return;
                }
                return;
            case 2:
                ReelControlsViewModel handler26 = this.handler;
                if (handler26 == null) {
                    handlerNotNull = false;
                }
                if (handlerNotNull) {
                    handler26.sendNote();
                    return;
                }
                return;
            case 4:
                ReelControlsViewModel handler27 = this.handler;
                if (handler27 == null) {
                    handlerNotNull = false;
                }
                if (handlerNotNull) {
                    handler27.pressUp(callbackArg_0);
                    return;
                }
                return;
            case 5:
                ReelControlsViewModel handler28 = this.handler;
                if (handler28 == null) {
                    handlerNotNull = false;
                }
                if (handlerNotNull) {
                    handler28.pressVideo(callbackArg_0);
                    return;
                }
                return;
            case 6:
                ReelControlsViewModel handler29 = this.handler;
                if (handler29 == null) {
                    handlerNotNull = false;
                }
                if (handlerNotNull) {
                    handler29.pressAutolog(callbackArg_0);
                    return;
                }
                return;
            case 7:
                ReelControlsViewModel handler30 = this.handler;
                if (handler30 == null) {
                    handlerNotNull = false;
                }
                if (handlerNotNull) {
                    handler30.pressCamera(callbackArg_0);
                    return;
                }
                return;
            case 8:
                ReelControlsViewModel handler31 = this.handler;
                if (handler31 == null) {
                    handlerNotNull = false;
                }
                if (handlerNotNull) {
                    handler31.pressFolder(callbackArg_0);
                    return;
                }
                return;
            case 9:
                ReelControlsViewModel handler32 = this.handler;
                if (handler32 == null) {
                    handlerNotNull = false;
                }
                if (handlerNotNull) {
                    handler32.pressMic(callbackArg_0);
                    return;
                }
                return;
            case 10:
                ReelControlsViewModel handler33 = this.handler;
                if (handler33 == null) {
                    handlerNotNull = false;
                }
                if (handlerNotNull) {
                    handler33.pressMenu(callbackArg_0);
                    return;
                }
                return;
            case 11:
                ReelControlsViewModel handler34 = this.handler;
                if (handler34 == null) {
                    handlerNotNull = false;
                }
                if (handlerNotNull) {
                    // Case 11 is reached from screenshotButton's callback and passes the root
                    // view's Context along with the clicked view.
                    handler34.pressSonde(getRoot().getContext(), callbackArg_0);
                    return;
                }
                return;
            case 12:
                ReelControlsViewModel handler35 = this.handler;
                if (handler35 == null) {
                    handlerNotNull = false;
                }
                if (handlerNotNull) {
                    handler35.pressPhototalk(callbackArg_0);
                    return;
                }
                return;
            // Numbers outside 1 to 19 match no callback created in the constructor and are
            // ignored.
            default:
                return;
        }
    }
}
