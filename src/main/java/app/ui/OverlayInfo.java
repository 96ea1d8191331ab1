/*
 * Contract pairing a tag string with an OsdTextView that the implementer supplies.
 */
package app.ui;

import com.jalrerel.hqxlivestream.customView.osd.OsdTextView;

public interface OverlayInfo
{
  String getTag();

  OsdTextView getOverlayView();
}
