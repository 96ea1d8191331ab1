package app.views;

import android.view.View;

/**
 * Sets a view's background to a plain colour.
 */
public final class ViewBackgroundHelper {
    private ViewBackgroundHelper() {
    }

    public static void setBackgroundColor(View view, int color) {
        view.setBackgroundColor(color);
    }
}
