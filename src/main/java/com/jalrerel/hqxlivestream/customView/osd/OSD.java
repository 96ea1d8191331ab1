/*
 * Hosts the on-screen display and moves draggable OSD items when they are dropped. Drag events
 * from both the drag listener and onDragEvent go through handleDragEvent. It acts only while touch
 * is enabled and the shared view model's selected tool is TEXT. It tracks the last drag location
 * and, on drop or drag end, places the element so its grab point sits under the finger. Then it
 * clamps the element to the container's bounds and notifies the position listener. It also holds
 * the logical OSD size and scale that child views read through OsdContainer.
 */
package com.jalrerel.hqxlivestream.customView.osd;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import control.ControlViewModel;

/**
 * OSD (On Screen Display)
 */

public class OSD extends RelativeLayout implements OsdContainer {
    private OsdPositionListener osdListener;

    /**
     * Updated on drag start and every location event; drag end uses it because that event carries
     * no usable coordinates.
     */
    private Point lastDragPoint;

    private ControlViewModel viewModel;
    /**
     * Set by the owner, not from layout; children read it through OsdContainer, for example
     * CircularIconView derives its radius from the width.
     */
    private int osdWidth;
    private int osdHeight;
    private float osdScaleX = 1;
    private float osdScaleY = 1;
    private boolean touchEventEnabled = true;

    public enum OsdTool {
        TEXT,
        PAINT,
        COLOR,
        HIGHLIGHT,
        CLEAR_ALL,
        UNDO,
        REDO,
        NONE
    }

    public OSD(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewModel(context);
    }

    private void initViewModel(Context context) {
        try {
            // The context must be a FragmentActivity. The view model is scoped to that activity,
            // so every OSD in it shares one ControlViewModel.
            viewModel = new ViewModelProvider((FragmentActivity) context).get(ControlViewModel.class);
        } catch (ClassCastException e) {
            // A context that is not a FragmentActivity, such as a theme wrapper, ends up here with
            // this message.
            throw new ClassCastException("Please attach to an activity before using. ");
        }
        setOnDragListener((view, event) -> handleDrag(view, event));
    }

    /**
     * Called after each drop or drag end, once the element's new position has been clamped.
     */
    public interface OsdPositionListener {
        void onPositionChanged(OsdDragSource element);
    }

    public void setOSDListener(OsdPositionListener listener) {
        this.osdListener = listener;
    }

    @Override
    public boolean onDragEvent(DragEvent dragEvent) {
        return handleDragEvent(dragEvent);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Elements larger than the container in either direction are left where they are, since no
     * position could fit them. Otherwise, for example, a 200 px wide element at x 900 in a 1000 px
     * container is moved to x 800.
     */
    public void keepInBounds(OsdDragSource element) {
        if (getWidth() < element.getWidth() || getHeight() < element.getHeight()) {
            return;
        }
        if (!isOutOfBounds(element)) {
            return;
        }
        if (element.getX() < 0) {
            element.setX(0);
        }
        if (element.getY() < 0) {
            element.setY(0);
        }
        if ((element.getX() + element.getWidth()) > getWidth()) {
            element.setX(getWidth() - element.getWidth());
        }
        if ((element.getY() + element.getHeight()) > getHeight()) {
            element.setY(getHeight() - element.getHeight());
        }
    }

    /**
     * Uses the laid-out width and height, not the logical OSD size, so the two can disagree.
     */
    public boolean isOutOfBounds(OsdDragSource element) {
        boolean outOfBounds = false;
        outOfBounds = outOfBounds || element.getX() < 0;
        outOfBounds = outOfBounds || element.getY() < 0;
        outOfBounds = outOfBounds || (element.getX() + element.getWidth()) > getWidth();
        outOfBounds = outOfBounds || (element.getY() + element.getHeight()) > getHeight();
        return outOfBounds;
    }

    private boolean handleDrag(View v, DragEvent event) {
        return (handleDragEvent(event));
    }

    private boolean handleDragEvent(DragEvent event) {
        // With touch disabled, or with any tool other than TEXT, every drag event is refused, so
        // the OSD never repositions anything.
        if (!touchEventEnabled) {
            return false;
        }

        // Drags are handled only while getSelectedTool().getValue() is TEXT.
        if (viewModel.getSelectedTool().getValue() != OsdTool.TEXT) {
            return false;
        }
        View draggingView;

        // A drag without a local view has no element to move and is rejected here.
        try {
            draggingView = (View) event.getLocalState();
            // Fails when the drag carries no local view
            int id = draggingView.getId();
        } catch (NullPointerException e) {
            return false;
        }

        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                lastDragPoint = new Point((int) event.getX(), (int) event.getY());
                return true;
            case DragEvent.ACTION_DRAG_ENTERED:
            case DragEvent.ACTION_DRAG_EXITED:
                return true;
            case DragEvent.ACTION_DRAG_LOCATION:
                lastDragPoint = new Point((int) event.getX(), (int) event.getY());
                return true;
            case DragEvent.ACTION_DROP:
                OsdDragSource element;
                try {
                    element = (OsdDragSource) draggingView;
                } catch (ClassCastException e) {
                    return false;
                }

                int initialX = element.getStartDragLocation().x;
                int initialY = element.getStartDragLocation().y;

                // The drop point minus the grab offset gives the element's new top-left corner.
                // For example, grabbed at (30, 20) and dropped at (500, 300), the element moves to
                // (470, 280).
                int xDiff = (int) event.getX() - initialX;
                int yDiff = (int) event.getY() - initialY;

                element.setX(xDiff);
                element.setY(yDiff);
                keepInBounds(element);
                if (osdListener != null) {
                    osdListener.onPositionChanged(element);
                }
                return true;
            // Drag end arrives after a drop and also when the drag ends elsewhere. In both cases
            // the element goes to the last tracked location, so after a drop its position is
            // computed a second time.
            case DragEvent.ACTION_DRAG_ENDED:
                try {
                    element = (OsdDragSource) draggingView;
                } catch (ClassCastException e) {
                    return false;
                }

                initialX = element.getStartDragLocation().x;
                initialY = element.getStartDragLocation().y;

                xDiff = lastDragPoint.x - initialX;
                yDiff = lastDragPoint.y - initialY;

                element.setX(xDiff);
                element.setY(yDiff);

                keepInBounds(element);
                if (osdListener != null) {
                    osdListener.onPositionChanged(element);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public int getOSDWidth() {
        return osdWidth;
    }

    public void setOSDWidth(int width) {
        this.osdWidth = width;
    }

    @Override
    public int getOSDHeight() {
        return osdHeight;
    }

    public void setOSDHeight(int height) {
        this.osdHeight = height;
    }

    @Override
    public float getOSDScaleX() {
        return osdScaleX;
    }

    public void setOSDScaleX(float scaleX) {
        osdScaleX = scaleX;
    }

    @Override
    public float getOSDScaleY() {
        return osdScaleY;
    }

    public void setOSDScaleY(float scaleY) {
        osdScaleY = scaleY;
    }

    /**
     * When disabled, handleDragEvent rejects every drag event before checking the selected tool.
     */
    public void setTouchEventEnabled(boolean enabled) {
        touchEventEnabled = enabled;
    }
}
