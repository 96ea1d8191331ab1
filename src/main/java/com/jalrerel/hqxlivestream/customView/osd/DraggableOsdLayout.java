/*
 * Provides a base layout for OSD items that the user moves by long-press drag. It takes every
 * touch from its children. A touch-down records the finger's offset inside the layout, and a long
 * click starts a platform drag whose local state is this view. The OSD container uses that
 * recorded offset to place the view where it was dropped. Once drag is disabled, long clicks start
 * no drag, and the drag callbacks reject every event.
 */
package com.jalrerel.hqxlivestream.customView.osd;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A generic fully background-dependent draggable image and text view to be used OSD.
 * <p>
 * OSD component wrappers should define how positioning and styling is assigned
 */

public abstract class DraggableOsdLayout extends RelativeLayout implements OsdDragSource {
    /**
     * One-way switch; only disableDrag changes it, and nothing here turns dragging back on.
     */
    private boolean dragDisabled = false;
    private OsdContainer osdContainer;
    /**
     * Set on each touch-down; both the shadow's touch point and the container's drop math read it,
     * so it must be recorded before the long click fires.
     */
    private Point startDragLocation;

    public DraggableOsdLayout(Context context, OsdContainer osdParent) {
        super(context);

        this.osdContainer = osdParent;
        // Keeps a cached bitmap of the layout's drawing.
        setDrawingCacheEnabled(true);
        setupListeners();
    }

    private void setupListeners() {
        setOnTouchListener((view, event) -> handleTouch(view, event));
        setOnLongClickListener(view -> beginDragOperation(view));
    }

    /**
     * Hands over this view as the drag's local state, which the container casts back to find and
     * move the element.
     */
    private boolean beginDragOperation(View view) {
        if (dragDisabled) {
            return false;
        }
        OsdDragShadowBuilder builder = new OsdDragShadowBuilder(this, startDragLocation);

        ClipData.Item item = new ClipData.Item((CharSequence) "OSDComposite");
        String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        ClipData data = new ClipData("OSDComposite", clipDescription, item);

        int API_INTEGER = Build.VERSION.SDK_INT;
        // startDragAndDrop exists only from API 24 (N); older devices use the earlier startDrag
        // call.
        if (API_INTEGER < Build.VERSION_CODES.N) {
            view.startDrag(data, builder, view, 0);
        } else {
            view.startDragAndDrop(data, builder, view, 0);
        }

        return true;
    }

    @Override
    public boolean onDrag(View v, DragEvent dragEvent) {
        if (dragDisabled) {
            return false;
        }
        return isDragActionAccepted(dragEvent);
    }

    @Override
    public boolean onDragEvent(DragEvent dragEvent) {
        if (dragDisabled) {
            return false;
        }
        // Accept drag event
        return isDragActionAccepted(dragEvent);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always intercepting means children never get touches, so the layout's own touch and
        // long-click listeners see every gesture.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return (super.onTouchEvent(ev));
    }

    /**
     * Returning false lets the event continue to onTouchEvent, which is where the framework
     * detects the long click that starts a drag.
     */
    private boolean handleTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startDragLocation = new Point((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
                v.performClick();
                break;
        }
        return false;
    }

    private boolean isDragActionAccepted(DragEvent dragEvent) {
        // Drop is not in this set, so this view accepts the drag lifecycle events but never takes
        // a drop itself.
        boolean accepted = dragEvent.getAction() == DragEvent.ACTION_DRAG_STARTED ||
                dragEvent.getAction() == DragEvent.ACTION_DRAG_LOCATION ||
                dragEvent.getAction() == DragEvent.ACTION_DRAG_ENDED;
        return accepted;
    }

    public void disableDrag(){
        dragDisabled = true;
    }

    public OsdContainer getOSDContainer() {
        return this.osdContainer;
    }

    @Override
    public Point getStartDragLocation() {
        return startDragLocation;
    }
}
