/*
 * An image view for OSD items that the user can tap to select or long-press to drag, unless
 * interaction is blocked. The constructor fetches two activity-scoped view models and wires the
 * touch and long-click listeners. A touch records the down point, which the long press later
 * passes to the shadow builder as the drag anchor, and a release selects this view in the OSD view
 * model. Touch, long press, both drag callbacks and performClick all first check canInteract. Drag
 * events tint the view gray while it moves and clear the tint when the drag ends.
 */
package com.jalrerel.hqxlivestream.customView.osd;

import android.content.ClipData;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.jalrerel.hqxlivestream.OsdFragment;

import control.ControlViewModel;

import app.recording.RecordingController;

/**
 * OsdDragImageView is an ImageView that supports dragging and tapping.
 * A long click starts dragging, a tap selects the view as the current OSD item.
 * Methods:
 *  - reset: refresh the view
 *  - lock: lock the view so it can no longer be tapped or dragged
 *  - isLocked: check whether the view is locked
 */
public class OsdDragImageView extends AppCompatImageView implements OsdDragSource {
    private OsdContainer osdContainer;
    private OsdFragment.OsdViewModel osdController;
    private ControlViewModel viewModel;
    private Point startDragLocation;
    private boolean locked = false;

    /**
     * create a drag image view for an OSD container
     * @param osdContainer the container this view belongs to
     */
    public OsdDragImageView(OsdContainer osdContainer) {
        super(osdContainer.getContext());
        // The context must be a FragmentActivity, and a failed cast is rethrown with a message.
        // Both view models are scoped to the activity, so every OSD view in it shares the same
        // instances.
        try {
            osdController =
                    new ViewModelProvider((FragmentActivity) getContext()).get(OsdFragment.OsdViewModel.class);

            viewModel = new ViewModelProvider((FragmentActivity) getContext()).get(ControlViewModel.class);
        } catch (ClassCastException e) {
            throw new ClassCastException("Please attach to an activity before using. ");
        }
        this.osdContainer = osdContainer;

        // onTouch always returns false, so the event is not consumed and the view's own long-click
        // detection still runs.
        setOnTouchListener((view, e) -> {
            return onTouch(view, e);
        });
        setOnLongClickListener(view -> onLongPress(view));
    }

    /**
     * STARTED returns true so further drag events keep arriving. LOCATION overlays gray and ENDED
     * clears it. Other actions such as ENTERED, EXITED and DROP return false.
     */
    private boolean handleDragEvent(DragEvent event) {
        int action = event.getAction();
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                setColorFilter(Color.GRAY, PorterDuff.Mode.OVERLAY);
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                clearColorFilter();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Empty here; OsdTextView overrides it to render its text again.
     */
    public void reset() {
    }

    /**
     * No method in this class clears the flag, so locking lasts for the life of the view.
     */
    public void lock() {
        locked = true;

    }

    public boolean isLocked() {
        return locked;
    }

    public OsdContainer getOSDContainer() {
        return osdContainer;
    }

    @Override
    public Point getStartDragLocation() {
        return startDragLocation;
    }


    /**
     * All four must hold: not locked, paint tool not selected, not recording and not reviewing.
     * The recording controller is looked up from the activity on every call.
     */
    private boolean canInteract() {
        RecordingController controller = RecordingController.getInstance((FragmentActivity)getContext());
        return (!locked &&
              viewModel.getSelectedTool().getValue() != OSD.OsdTool.PAINT &&
              !controller.isRecording() &&
              !controller.isReviewing());
    }


    private boolean onTouch(View v, MotionEvent e) {
        if (!canInteract()) return false;

        int action = e.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;

        // ACTION_MASK strips the pointer-index bits, so multi-touch variants compare as their base
        // action.
        if (actionCode == MotionEvent.ACTION_DOWN) {

            // Stored in view-local pixels and used as the shadow's touch point.
            startDragLocation = new Point((int)e.getX(), (int)e.getY());
        } else if (actionCode == MotionEvent.ACTION_UP) {
            // performClick is gated by canInteract as well; the view then becomes the selected OSD
            // item.
            v.performClick();
            osdController.setItem(this);
        }


        return false;
    }

    private boolean onLongPress(View v) {
        if (!canInteract()) return false;

        View.DragShadowBuilder shadowBuilder = new OsdDragShadowBuilder(OsdDragImageView.this, startDragLocation);
        // The clip carries a fixed label and plain text; the view itself is passed as local state
        // for drop targets.
        ClipData.Item item = new ClipData.Item("OSDWidget");
        String[] types = {"text/plain"};
        ClipData dragData = new ClipData("OSDWidget", types, item);

        // startDragAndDrop exists from API 24 (N), and older devices use startDrag. Flag 0
        // requests no global drag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            v.startDrag(dragData, shadowBuilder, v, 0);

        } else {
            v.startDragAndDrop(dragData,
                    shadowBuilder,
                    v,
                    0
            );
        }
        // Starting a drag leaves editing mode.
        viewModel.setEditing(false);
        return true;
    }

    /**
     * The listener path and the view-override path both go through the same gate into
     * handleDragEvent.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        if (!canInteract()) return false;

        return handleDragEvent(event);
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        if (!canInteract()) return false;

        return handleDragEvent(event);
    }

    /**
     * The gate also blocks clicks made from code.
     */
    @Override
    public boolean performClick() {
        if (!canInteract()) return false;

        return super.performClick();
    }
}
