/*
 * Contract for draggable OSD items: a drag listener that exposes position, size and the point
 * where the drag began.
 */
package com.jalrerel.hqxlivestream.customView.osd;

import android.graphics.Point;
import android.view.View;

public interface OsdDragSource extends View.OnDragListener {

    public float getX();
    public float getY();
    public void setX(float x);
    public void setY(float y);
    public int getHeight();
    public int getWidth();
    public Point getStartDragLocation();
}
