/*
 * Shows a battery or mains-power indicator as a draggable OSD overlay. It draws an icon view with
 * an optional percentage text on top of it, anchored to the top right of its parent. Callers set
 * the power source with setCharge, setAcPowerSource or setGenericPowerSource, optionally set a
 * charge state string, and then call updateIcon or refresh to redraw. Nothing is drawn until a
 * power source has been set. The low-charge states make the whole layout blink.
 */
package com.jalrerel.hqxlivestream.customView.osd;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.jalrerel.hqxlivestream.R;

public class BatteryView extends DraggableOsdLayout {
    private OsdDragImageView iconView;
    private OsdTextView percentText;
    /**
     * A state string such as "Full" or "Critical", read only when the source is "Generic" or
     * "Ridgid".
     */
    private String chargeLevelState;
    /**
     * Stays null until a setter chooses a source; updateIcon does nothing while it is null.
     */
    private String powerSource = null;
    private int charge;
    /**
     * Expected to be "batteryRight" or "batteryLeft"; any other string gives no right margin, and
     * a null value would make the String switch in applyPosition throw.
     */
    private String position;

    public BatteryView(OsdContainer osdParent, String batteryIconPosition) {
        super(osdParent.getContext(), osdParent);

        position = batteryIconPosition;

        iconView = new OsdDragImageView(osdParent);
        iconView.setId(View.generateViewId());
        double percentTextSize = 0.03f;
        percentText = new OsdTextView(osdParent, percentTextSize, 0, Color.BLACK);
        percentText.setId(View.generateViewId());

        // Icon and text share the same centred area, so the percentage is drawn over the icon.
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(140, 90);
        iconView.setLayoutParams(imgParams);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(130, 90);
        percentText.setLayoutParams(textParams);
        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        applyPosition();

        // The whole indicator is pinned to the top right corner of its parent, and the icon's
        // right margin then shifts it inward.
        LayoutParams rlParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlParam.addRule(ALIGN_PARENT_TOP);
        rlParam.addRule(ALIGN_PARENT_RIGHT);
        setLayoutParams(rlParam);

        addView(iconView);
        addView(percentText);
    }

    /**
     * The alpha fades from 0 to 1 in 500 ms and then reverses, forever, so one full blink takes
     * about 1000 ms after a 20 ms start offset.
     */
    public static Animation getFlashAnimation() {
        Animation flashAnimation = new AlphaAnimation(0f, 1f);
        flashAnimation.setDuration(500); //You can manage the duration
        flashAnimation.setStartOffset(20); //You can manage the time of the blink with this parameter
        flashAnimation.setRepeatMode(Animation.REVERSE);
        flashAnimation.setRepeatCount(Animation.INFINITE);
        return flashAnimation;
    }

    private void applyPosition() {
        // Position the battery icon
        int rightMargin = 0;
        // Example: "batteryLeft" gives a 320 px right margin, moving the icon well left of the
        // corner; "batteryRight" keeps it 50 px in.
        switch (position) {
            case "batteryRight":
                rightMargin = 50;
                break;
            case "batteryLeft":
                rightMargin = 320;
                break;
            default:
                break;
        }

        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        imgParams.setMargins(0, 0, rightMargin, 0);
        iconView.setLayoutParams(imgParams);
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) percentText.getLayoutParams();
        percentText.setLayoutParams(textParams);
        // The 25 px top padding lowers the percentage text inside the shared 90 px high area.
        percentText.setPadding(0, 25, 0, 0);
    }

    /**
     * The battery size; setSmallSize's square 100 by 100 is used only for the AC icon.
     */
    private void setLargeSize() {
        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        imgParams.height = 90;
        imgParams.width = 140;
        iconView.setLayoutParams(imgParams);
    }

    private void setSmallSize() {
        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        imgParams.height = 100;
        imgParams.width = 100;
        iconView.setLayoutParams(imgParams);
    }

    /**
     * Resets both child views, then redraws the icon, which may resize it, before reapplying the
     * margins to the same layout params.
     */
    public void refresh() {
        iconView.reset();
        percentText.reset();
        updateIcon();
        applyPosition();
    }

    public void setAcPowerSource() {
        this.powerSource = "AC";
    }

    public void setGenericPowerSource() {
        this.powerSource = "Generic";
    }

    // Updates the icon based on AC/battery powered and percent charged

    public void updateIcon() {
        Drawable drawable = null;
        if (powerSource == null) {
            return;
        }
        // Stops any earlier blink first, so switching away from a critical state never leaves the
        // view flashing.
        clearAnimation();
        if (powerSource.equals("AC")) {
            setSmallSize();
            percentText.setText("");
            drawable = getResources().getDrawable(R.drawable.ac);
            clearAnimation();

        } else if (powerSource.equals("Lucid")) {
            setLargeSize();
            percentText.setText(charge + "%");
            // Thresholds: 0 to 4 blinks red, 5 to 24 is red, 25 to 59 is yellow, and anything
            // else, including negative values, is green. For example, a charge of 30 shows "30%"
            // with the yellow icon.
            if (charge >= 0 && charge < 5) {
                drawable = getResources().getDrawable(R.drawable.battery_red);
                // Animates this whole layout, so the icon and the text blink together.
                startAnimation(getFlashAnimation());
            } else if (charge >= 5 && charge < 25) {
                drawable = getResources().getDrawable(R.drawable.battery_red);
                clearAnimation();
            } else if (charge >= 25 && charge < 60) {
                drawable = getResources().getDrawable(R.drawable.battery_yellow);
                clearAnimation();
            } else {
                drawable = getResources().getDrawable(R.drawable.battery_green);
                clearAnimation();
            }

        } else if (powerSource.equals("Ridgid") || powerSource.equals("Generic")) {
            setLargeSize();
            percentText.setText("");
            clearAnimation();
            if (chargeLevelState == null) {
                // Returning here skips setBackground, so the icon keeps whatever drawable it
                // showed before.
                return;
            }
            if (chargeLevelState.equals("Full") || chargeLevelState.equals("Good")) {
                drawable = getResources().getDrawable(R.drawable.battery_green);
            } else if (chargeLevelState.equals("PartFull") || chargeLevelState.equals("Part-Full") || chargeLevelState.equals("Medium")) {
                drawable = getResources().getDrawable(R.drawable.battery_green_partial);
            } else if (chargeLevelState.equals("PartEmpty") || chargeLevelState.equals("Part-Empty") || chargeLevelState.equals("Low")) {
                drawable = getResources().getDrawable(R.drawable.battery_red_partial);
            } else if (chargeLevelState.equals("Empty")) {
                drawable = getResources().getDrawable(R.drawable.battery_red);
            } else if (chargeLevelState.equals("Critical")) {
                drawable = getResources().getDrawable(R.drawable.battery_red);
                // Critical is the only named state that blinks; any unrecognised state leaves
                // drawable null and clears the icon.
                startAnimation(getFlashAnimation());
            }
        }
        iconView.setBackground(drawable);

    }

    /**
     * Also switches the source to "Lucid", overriding an earlier AC or generic choice; the change
     * shows only on the next updateIcon.
     */
    public void setCharge(int percentage) {
        this.powerSource = "Lucid";
        this.charge = percentage;
    }

    /**
     * Does not change the power source or redraw; it takes effect on the next updateIcon while the
     * source is generic.
     */
    public void setChargeLevelIconState(String chargeLevelState) {
        this.chargeLevelState = chargeLevelState;
    }
}
