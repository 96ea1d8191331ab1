/*
 * Binds an overlay container and two images to a ControlViewModel's itemVisible flag and click
 * handlers. On a full rebind, executeBindings reads the ObservableBoolean from getItemVisible,
 * watches it as local field 0, sets the container's visibility and attaches both click listeners.
 * Later flag changes arrive through onFieldChange as dirty bit 0x1 and redo only the visibility. A
 * false or missing flag sets the container GONE, where ImageActionsBindingImpl uses INVISIBLE.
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

public class ImagePairBindingImpl extends ImagePairBinding implements ClickHandler.ClickCallback {

  private static final IncludedLayouts includedLayouts = null;

  private static final SparseIntArray viewIdsSparse = null;

  private final View.OnClickListener firstClickListener;
  private final View.OnClickListener secondClickListener;


    private final RelativeLayout overlayContainer;


    /**
     * The value -1 keeps every bit set until the constructor's invalidateAll stores 16, which is
     * 0x10, a full invalidation; bit 0x1 later marks a flag change.
     */
    private long dirtyFlags = -1L;

  public ImagePairBindingImpl(DataBindingComponent bindingComponent, View root) {
          this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includedLayouts, viewIdsSparse));
      }

  private ImagePairBindingImpl(DataBindingComponent bindingComponent, View root, Object [] bindings) {
          super(bindingComponent, root, 1
              , (ImageView) bindings[1]
              , (ImageView) bindings[2]
          );

          this.firstImage.setTag(null);

          this.overlayContainer = (RelativeLayout) bindings[0];
          this.overlayContainer.setTag(null);

          this.secondImage.setTag(null);

          setRootTag(root);

          // firstClickListener carries id 2 and secondClickListener carries id 1, the reverse of
          // their names; executeBindings pairs them crosswise with the images.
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
   * fieldId 0 sets bit 0x1 and returns true, so a rebind is scheduled; other ids are ignored and
   * return false.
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
   * The fields are read into locals at click time. Without a view model nothing happens, while a
   * null context or item reaches onSecondImageClick unchanged.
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


    // The mask 0x15 covers 0x1 and 0x10, so both flag changes and a full invalidation reach this
    // block.
    if ((dirtyFlag0 & 0x15L) != 0) {

                        if (viewModel != null) {
                            viewModelItemVisible = viewModel.getItemVisible();
                        }
                        // Passing null here unregisters the earlier flag, so a missing view model
                        // leaves nothing watched.
                        updateRegistration(0, viewModelItemVisible);


                     // Example: a null viewModel or a null result from getItemVisible gives false,
                     // so overlayVisibility becomes GONE.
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


                        // the container is removed from the layout while hidden
                        if (!itemVisible) {
                            overlayVisibility = View.GONE;
                        }
                }

    // The listeners are set only on a full invalidation. firstImage gets the id-1 listener, which
    // calls onFirstImageClick, and secondImage gets the id-2 listener, which calls
    // onSecondImageClick.
    if ((dirtyFlag0 & 0x10L) != 0) {

            this.firstImage.setOnClickListener(this.secondClickListener);
            this.secondImage.setOnClickListener(this.firstClickListener);
        }
    if ((dirtyFlag0 & 0x15L) != 0) {

            // overlayVisibility is 0, which is View.VISIBLE, when the flag is true.
            this.overlayContainer.setVisibility(overlayVisibility);
        }
  }
}
