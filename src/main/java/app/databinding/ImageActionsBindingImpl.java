/*
 * Binds an overlay container and two image buttons to a ControlViewModel. A full rebind reads
 * getItemVisible, watches that ObservableBoolean as local field 0, sets the container's visibility
 * and attaches the click listeners. A later change of the flag sets dirty bit 0x1, and the next
 * pass updates only the visibility. A false or missing flag makes the container INVISIBLE.
 */
package app.databinding;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import app.callback.ClickHandler;
import control.ControlViewModel;

import com.jalrerel.hqxlivestream.model.Item;

/**
 * Both click listeners route back to _internalCallbackOnClick with an id: 1 calls onFirstImageClick and 2 calls
 * onSecondImageClick.
 */
public class ImageActionsBindingImpl extends ImageActionsBinding implements ClickHandler.ClickCallback {

  private static final IncludedLayouts includedLayouts = null;

  private static final SparseIntArray viewIdsSparse = null;

  private final View.OnClickListener firstClickListener;
  private final View.OnClickListener secondClickListener;


    private final RelativeLayout overlayContainer;


    /**
     * Bit 0x1 marks a change of the watched flag and bit 0x10 a full invalidation. The value -1
     * keeps every bit set until invalidateAll stores 16.
     */
    private long dirtyFlags = -1L;

  public ImageActionsBindingImpl(DataBindingComponent bindingComponent, View root) {
          this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includedLayouts, viewIdsSparse));
      }

  private ImageActionsBindingImpl(DataBindingComponent bindingComponent, View root, Object [] bindings) {
          super(bindingComponent, root, 1
              , (ImageView) bindings[1]
              , (ImageView) bindings[2]
          );

          this.firstButton.setTag(null);

          this.overlayContainer = (RelativeLayout) bindings[0];
          this.overlayContainer.setTag(null);

          this.secondButton.setTag(null);

          setRootTag(root);

          // The ids run opposite to the names: firstClickListener carries 2 and
          // secondClickListener carries 1, and executeBindings attaches them crosswise.
          this.firstClickListener = new ClickHandler(this,2);
          this.secondClickListener = new ClickHandler(this,1);

          invalidateAll();

      }

  @Override
  public boolean hasPendingBindings() {
        synchronized(this) {
              if (dirtyFlags != 0) {
                  return true;
                }
            }
      return false;
    }

  @Override
  public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 16L;
            }
        requestRebind();
    }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeObservable((ObservableBoolean) object, fieldId);
        }
        return false;
    }

  /**
   * Only fieldId 0 marks the flag dirty and returns true, so a rebind follows; any other id
   * returns false and changes nothing.
   */
  private boolean onChangeObservable(ObservableBoolean Observable, int fieldId) {
        switch (fieldId) {
            case 0: {
                    synchronized(this) {
                            this.dirtyFlags |= 0x1L;
                        }
                    return true;
                }
        }
        return false;
    }

  /**
   * A null view model drops the click, while a null context or item is still passed on to
   * onSecondImageClick as it is.
   */
  @Override
  public final void _internalCallbackOnClick(int intent, View view) {
        switch(intent) {
          case 1: {
            ControlViewModel viewModel = this.viewModel;
            if (viewModel != null) {
                viewModel.onFirstImageClick();
            }
            return;
            }

          case 2: {
            Item item = this.item;
            ControlViewModel viewModel = this.viewModel;
            Context context = this.context;
            if (viewModel != null) {
                viewModel.onSecondImageClick(context, item);
            }
            return;
            }
        }
    }

  @Override
  protected void executeBindings() {
        long dirtyFlag0 = 0;
        synchronized(this) {
                dirtyFlag0 = this.dirtyFlags;
                this.dirtyFlags = 0;
            }
    ObservableBoolean viewModelItemVisible = null;
    int overlayVisibility = 0;
    ControlViewModel viewModel = this.viewModel;


    // The mask 0x15 includes 0x1 and 0x10, so both a flag change and a full invalidation reread
    // the visibility.
    if ((dirtyFlag0 & 0x15L) != 0) {

                        if (viewModel != null) {
                            viewModelItemVisible = viewModel.getItemVisible();
                        }
                        // Registering on each pass keeps the watched observable in step with what
                        // getItemVisible currently returns; passing null drops the earlier
                        // registration.
                        updateRegistration(0, viewModelItemVisible);


                     // A null view model or flag counts as hidden. For example, a null viewModel
                     // leaves itemVisible false, and the container becomes INVISIBLE.
                     boolean itemVisible = false;
                    if (viewModelItemVisible != null) {
                        itemVisible = viewModelItemVisible.get();
                    }
            if((dirtyFlag0 & 0x15L) != 0) {
                if(itemVisible) {
                            dirtyFlag0 |= 0x40L;
                        }
                else {
                            dirtyFlag0 |= 0x20L;
                        }
            }


                        // the container stays in the layout while hidden
                        if (!itemVisible) {
                            overlayVisibility = View.INVISIBLE;
                        }
                }

    // Only a full invalidation sets the listeners. Trace: firstButton gets secondClickListener
    // with id 1, so a tap calls onFirstImageClick; secondButton gets id 2 and calls
    // onSecondImageClick.
    if ((dirtyFlag0 & 0x10L) != 0) {

            this.firstButton.setOnClickListener(this.secondClickListener);
            this.secondButton.setOnClickListener(this.firstClickListener);
        }
    if ((dirtyFlag0 & 0x15L) != 0) {

            // When the flag is true, overlayVisibility stays 0, which is View.VISIBLE.
            this.overlayContainer.setVisibility(overlayVisibility);
        }
  }
}
