/*
 * Builds a tilt indicator inside a draggable layout from a gravity icon, a tilt icon, a drag
 * handle and an angle label. The constructor gives each child layout params, adds them in that
 * order so later ones draw on top, and positions them with layoutViews. layoutViews pulls the
 * handle's bottom up by half the tilt icon's height so the two overlap. refresh resets the
 * children, paints the handle background and registers a one-shot layout listener that redoes the
 * overlap once the tilt icon has a real height. setAngle, setGravityRotation and setGravityPitch
 * turn readings into color, rotation and icon changes.
 */
package com.jalrerel.hqxlivestream.customView.osd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalrerel.hqxlivestream.R;

public class TiltSenseOsd extends DraggableOsdLayout {

    private CircularIconView tiltIcon;
    private CircularIconView gravityIcon;
    private OsdDragImageView dragView;
    private OsdTextView angleText;
    /**
     * Pixel offset shared by the label's left padding and the icon and handle margins.
     */
    private int leftMargin = 30;
    /**
     * The last pitch applied; it starts null so the first setGravityPitch call always proceeds.
     */
    private String gravityPitch = null;

    public TiltSenseOsd(OsdContainer osdContainer) {
        super(osdContainer.getContext(), osdContainer);

        // create views
        tiltIcon = new CircularIconView(osdContainer, R.drawable.ic_tilt_sense_icon_original, 3.8f/100);
        tiltIcon.setId(View.generateViewId());

        gravityIcon = new CircularIconView(osdContainer, R.drawable.transparency, R.drawable.ic_gravity_disabled, 3.8f/100);
        gravityIcon.setId(View.generateViewId());

        dragView = new OsdDragImageView(osdContainer);
        dragView.setId(View.generateViewId());

        // Label size is 2.5% of the OSD height and outline 0.2% of the OSD width, starting in the
        // zero-angle gray.
        angleText = new OsdTextView(osdContainer, 2.5f/100, 0.2f/100, getResources().getColor(R.color.tilt_sense_0_angle_gray));
        angleText.setId(View.generateViewId());

        // compose views

        RelativeLayout.LayoutParams gravityIconParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Both icons are centered and later placed below the handle, so they occupy the
                // same spot, with the tilt icon drawn over the gravity icon.
                gravityIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            gravityIcon.setLayoutParams(gravityIconParams);

        RelativeLayout.LayoutParams tiltIconParams =
            new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tiltIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tiltIcon.setLayoutParams(tiltIconParams);

        RelativeLayout.LayoutParams dragViewParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            dragViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            dragView.setLayoutParams(dragViewParams);

        RelativeLayout.LayoutParams textParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The label has no rules, so it sits at the top-left, offset by its own padding.
                angleText.setLayoutParams(textParams);


        RelativeLayout.LayoutParams wrapperParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Anchors the whole widget to its parent's bottom when the parent is a
                    // RelativeLayout.
                    wrapperParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(wrapperParams);
        addView(gravityIcon);
        addView(tiltIcon);
        addView(dragView);
        addView(angleText);

        // Before any measure pass the tilt icon's measured height is 0, so the handle gets no
        // overlap until the layout listener or refresh.
        layoutViews();
    }

    private void updateBackground() {
        // The background is a square of the tilt icon's diameter; a dia of 0 would make
        // createBitmap throw, so this needs a radius of at least 0.5 px.
        float radius = tiltIcon.getRadiusPx();
        float diameter = radius * 2;
        int dia = (int) diameter;
        int borderThickness = DimensionUtil.dpToPxX(getContext(), 2);

        // The corner radii are 2 dp scaled by the OSD's x and y scale factors.
        int scaledRX = (int)(DimensionUtil.dpToPxX(getContext(), 2) * getOSDContainer().getOSDScaleX());
        int scaledRY = (int)(DimensionUtil.dpToPxY(getContext(), 2) * getOSDContainer().getOSDScaleY());

        Bitmap bitmap = Bitmap.createBitmap(dia, dia, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(getResources().getColor(R.color.tilt_sense_translucent_black));

        // The float-coordinate overload requires API 21, and below that a RectF is passed instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
        canvas.drawRoundRect(0, 0, diameter, dia, scaledRX, scaledRY, backgroundPaint);
        else{
            canvas.drawRoundRect(new RectF(0, 0, diameter, dia), scaledRX, scaledRY, backgroundPaint);
        }

        // cut a circular notch out of the bottom of the background
        Paint transparencyPaint = new Paint();
        // DST_OUT erases destination pixels under the path, cutting a hole in the background.
        transparencyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        Path circlePath = new Path();

        // Center y is diameter + border and radius is diameter/2 + border, so the cut reaches up
        // to diameter/2. With d=100 and b=6, the circle is centered at (50,106) with radius 56,
        // and its top is at y=50.
        circlePath.addCircle(diameter/2f, diameter + borderThickness, diameter/2f + borderThickness, Path.Direction.CW);
        canvas.drawPath(circlePath, transparencyPaint);


        // An ImageView with no image takes its minimum size from its background, so this bitmap
        // sizes the handle under WRAP_CONTENT.
        dragView.setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    private void layoutViews() {
        RelativeLayout.LayoutParams angleTextParams = (RelativeLayout.LayoutParams) angleText.getLayoutParams();
        // Padding is 2% of the OSD height; at 1080 that is 21, making the left padding 30 + 10 =
        // 40.
        int padding = (int) (getOSDContainer().getOSDHeight() * 0.02F);
        // Setting the params again requests a new layout.
        angleText.setLayoutParams(angleTextParams);
        angleText.setPadding(leftMargin + padding/2, padding, padding, padding);


        RelativeLayout.LayoutParams tiltIconParams = (RelativeLayout.LayoutParams) tiltIcon.getLayoutParams();
        // addRule overwrites the rule's previous value, so repeated layoutViews calls do not stack
        // rules.
        tiltIconParams.addRule(RelativeLayout.BELOW, dragView.getId());
        tiltIconParams.setMargins(leftMargin, 10, 0, 0);
        tiltIcon.setLayoutParams(tiltIconParams);

        RelativeLayout.LayoutParams gravityIconParams = (RelativeLayout.LayoutParams) gravityIcon.getLayoutParams();
        gravityIconParams.addRule(RelativeLayout.BELOW, dragView.getId());
        gravityIconParams.setMargins(leftMargin, 10, 0, 10);
        gravityIcon.setLayoutParams(gravityIconParams);

        ViewGroup.MarginLayoutParams dragViewParams = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
        // A negative bottom margin lets the icon placed below rise into the handle; an icon height
        // of 80 gives -40.
        int hWay = -tiltIcon.getMeasuredHeight() / 2;
        dragViewParams.setMargins(leftMargin, 0, 0, hWay);
        dragView.setLayoutParams(dragViewParams);
    }

    public void refresh() {

        gravityIcon.reset();
        tiltIcon.reset();
        angleText.reset();

        // Each refresh adds a listener, and each listener removes itself after its first call.
        addLayoutListener();
        updateBackground();

        layoutViews();
    }

    /**
     * Any sign other than "+" is orange, and zero overrides either color with gray; ("+", 12)
     * shows a cyan "+12°" and rotates the icon by -12.
     */
    public void setAngle(String sign, int angle) {

        // set color
        if (sign.equals("+")) {
            angleText.setTextColor(getResources().getColor(R.color.tilt_sense_positive_angle_cyan));
        } else {
            angleText.setTextColor(getResources().getColor(R.color.tilt_sense_negative_angle_orange));
        }

        // a zero angle overrides the color
        if (angle == 0)
            angleText.setTextColor(getResources().getColor(R.color.tilt_sense_0_angle_gray));

        // set angle label
        angleText.setText(sign + angle + "°");

        // set icon
        tiltIcon.setRotation(-angle);
    }

    public void setGravityRotation(int angle) {
        // An angle of 30 gives -210 degrees, which is the same orientation as 150.
        int gravityRotation = -angle - 180;
        gravityIcon.setRotation(gravityRotation);
    }

    public void setGravityPitch(String pitch) {
        // Repeating the current pitch skips the redraw; a null pitch throws on equals.
        if (pitch.equals(gravityPitch)) return;
        gravityPitch = pitch;

        int newResourceID;
        // Any pitch other than horizontal, up or down falls back to the plain disabled icon.
        if (pitch.equals("horizontal"))
            newResourceID = R.drawable.ic_gravity_enabled;
        else {
            if (pitch.equals("up"))
                newResourceID = R.drawable.ic_gravity_disabled_cyan;
            else if (pitch.equals("down"))
                newResourceID = R.drawable.ic_gravity_disabled_orange;
            else
                newResourceID = R.drawable.ic_gravity_disabled;
        }

        gravityIcon.overlayResId = newResourceID;
        gravityIcon.reset();
    }

    /**
     * Static package-level accessors that take the instance explicitly and return its private
     * fields.
     */
    static int getLeftMargin(TiltSenseOsd tiltSenseOsd) {
        return tiltSenseOsd.leftMargin;
    }

    static CircularIconView getTiltIcon(TiltSenseOsd tiltSenseOsd) {
        return tiltSenseOsd.tiltIcon;
    }

    static OsdDragImageView getDragView(TiltSenseOsd tiltSenseOsd) {
        return tiltSenseOsd.dragView;
    }

    private void addLayoutListener() {

        tiltIcon.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
                // Uses the same offset as layoutViews, but from the laid-out height.
                params.setMargins(leftMargin, 0, 0, -1 * tiltIcon.getHeight() / 2);
                dragView.setLayoutParams(params);
                v.removeOnLayoutChangeListener(this);

            }
        });
    }

}
