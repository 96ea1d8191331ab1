/*
 * Builds the Context a view should inflate with: it wraps the given Context in the theme overlay
 * named by the view's attributes or default style, then re-applies the view's own theme on top.
 * wrapWithTheme is the entry point; each reader obtains and recycles one TypedArray.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

public abstract class ThemeOverlayHelper {
    private static final int[] THEME_ATTRS = {
            android.R.attr.theme,
            resources.ThemeAttrs.appTheme
    };
    private static final int[] STYLE_ATTRS = {
            resources.ThemeAttrs.themeOverlay
    };

    private static int readThemeResId(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        int themeResId = array.getResourceId(0, 0);
        int androidxThemeResId = array.getResourceId(1, 0);
        array.recycle();
        // android:theme (index 0) wins, and the second attribute counts only when it is absent.
        // Example: android:theme unset and the app theme set gives the app theme; neither set
        // gives 0.
        return themeResId == 0 ? androidxThemeResId : themeResId;
    }

    private static int readStyleResId(Context context, AttributeSet attrs, int i, int i2) {
        TypedArray array = context.obtainStyledAttributes(attrs, STYLE_ATTRS, i, i2);
        int styleResId = array.getResourceId(0, 0);
        array.recycle();
        return styleResId;
    }

    public static Context wrapWithTheme(Context context, AttributeSet attrs,
                                         int defStyleAttr, int defStyleRes) {
        int styleResId = readStyleResId(context, attrs, defStyleAttr, defStyleRes);
        // Avoids nesting a second wrapper when the Context already carries this overlay.
        boolean alreadyApplied = (context instanceof ContextThemeWrapper)
                && ((ContextThemeWrapper) context).getThemeResId() == styleResId;

        if (styleResId == 0 || alreadyApplied) {
            return context;
        }

        ContextThemeWrapper wrappedContext = new ContextThemeWrapper(context, styleResId);
        int themeResId = readThemeResId(context, attrs);
        if (themeResId != 0) {
            // force=true lets the view's own theme override values the overlay set.
            wrappedContext.getTheme().applyStyle(themeResId, true);
        }
        return wrappedContext;
    }
}
