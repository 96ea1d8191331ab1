/*
 * Builds the drag shadow for an OSD view: the shadow is the view's own size and drawing, held at
 * the recorded touch offset.
 */
package com.jalrerel.hqxlivestream.customView.osd;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

public class OsdDragShadowBuilder extends View.DragShadowBuilder {
    private Point touchOffset;

    OsdDragShadowBuilder(View v, Point touchOffset) {
        super(v);
        this.touchOffset = touchOffset;
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        outShadowSize.set(getView().getWidth(), getView().getHeight());
        // Keeps the finger at the same spot on the shadow where the view was touched, e.g. (30,
        // 20) from its corner.
        outShadowTouchPoint.set(touchOffset.x, touchOffset.y);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        super.onDrawShadow(canvas);
    }
}
