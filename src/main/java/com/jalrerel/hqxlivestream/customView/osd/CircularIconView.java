package com.jalrerel.hqxlivestream.customView.osd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

/**
 * Icon drawn into a square bitmap 2 × radiusPx wide. reset ties that size to the OSD width.
 */
public class CircularIconView extends OsdDragImageView {

    float radiusRatio;
    int iconResId;
    int overlayResId;
    /**
     * Starts at 1, so the bitmap is 2 × 2 px until reset runs.
     */
    float radiusPx = 1;

    public CircularIconView(OsdContainer osdParent, int iconResId, float radiusRatio) {
        super(osdParent);
        this.iconResId = iconResId;
        this.radiusRatio = radiusRatio;
        renderBitmap();
    }

    public CircularIconView(OsdContainer osdParent, int iconResId, int overlayResId, float radiusRatio) {
        super(osdParent);
        this.iconResId = iconResId;
        this.overlayResId = overlayResId;
        this.radiusRatio = radiusRatio;
        renderBitmap();
    }

    // Defines the bounds and styling. Should be called after every resize
    private void renderBitmap() {

        // radiusPx is truncated to int before it is doubled.
        Bitmap bitmap = Bitmap.createBitmap((int) radiusPx * 2, (int) radiusPx * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Specify bitmap bounds
        Rect bounds = canvas.getClipBounds();

        // Set up painting instructions (paintA for the bitmap we load and paintB for the colored texture)
        Paint paintA = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint paintB = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Make the icon a different color by using ATOP painting mode
        if (overlayResId != 0) {
            // SRC_ATOP paints the icon only where the overlay already has pixels, which tints it
            // white within the overlay.
            paintB.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            paintB.setColor(Color.WHITE);
        }

        // Specify bitmap size, center the icon, and add padding
        int scaleSize = 2;
        int padding = 2;
        // The icon takes half the canvas width, 2 / (2 + 2). E.g. a 100 px canvas gives a 50 px
        // icon spanning 25 to 75.
        int drawSize = canvas.getWidth() * scaleSize / (scaleSize + padding);
        int halfDrawSize = drawSize / 2;
        Rect r = new Rect(bounds.centerX() - halfDrawSize, bounds.centerY() - halfDrawSize, bounds.centerX() + halfDrawSize, bounds.centerY() + halfDrawSize);

        if (overlayResId != 0) {
            Bitmap bitmapA = DimensionUtil.getBitmap(getContext(), overlayResId);
            // Draw the bitmaps
            canvas.drawBitmap(bitmapA, null, bounds, paintA);
        }

        Bitmap bitmapB = DimensionUtil.getBitmap(getContext(), iconResId);
        canvas.drawBitmap(bitmapB, null, r, paintB);


        // Update image view
        setBackground(new BitmapDrawable(getResources(), bitmap));
        // The pivot is centred so rotation and scaling keep the icon in place.
        setPivotX(bounds.centerX());
        setPivotY(bounds.centerY());
    }

    @Override
    public void reset() {
        int osdWidth = getOSDContainer().getOSDWidth();
        // A zero width is treated as 1.
        if (osdWidth == 0) {
            osdWidth = 1;
        }
        // The radius is a fraction of the OSD width, e.g. 0.05 of 1000 px gives 50.
        radiusPx = Math.max(1, (int) (osdWidth * radiusRatio));
        renderBitmap();
    }

    float getRadiusPx() {
        return radiusPx;
    }
}
