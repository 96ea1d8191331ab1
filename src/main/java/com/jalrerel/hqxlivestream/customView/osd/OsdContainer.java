/*
 * Exposes the host's context, logical OSD size and scale to its child views.
 */
package com.jalrerel.hqxlivestream.customView.osd;

import android.content.Context;

public interface OsdContainer {

    Context getContext();
    int getOSDWidth();
    int getOSDHeight();
    float getOSDScaleX();
    float getOSDScaleY();

}
