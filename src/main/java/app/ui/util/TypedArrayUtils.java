package app.ui.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.TintTypedArray;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Helpers for reading styled attribute values.
 */
public abstract class TypedArrayUtils {

    /**
     * Returns the color state list at the given index. A resource reference is resolved first;
     * otherwise the raw value of the TypedArray is returned.
     */
    @Nullable
    public static ColorStateList loadColorStateList(Context context, TypedArray a, int index) {
        // A non-zero resource id is resolved through AppCompatResources first. If that returns null, the code
        // falls through to the TypedArray's own value instead of returning null.
        if (a.hasValue(index)) {
            int resId = a.getResourceId(index, 0);
            if (resId != 0) {
                ColorStateList csl = AppCompatResources.getColorStateList(context, resId);
                if (csl != null) {
                    return csl;
                }
            }
        }
        // This is also reached when the index has no value, and TypedArray then returns null.
        return a.getColorStateList(index);
    }

    /**
     * Returns the color state list at the given index. A resource reference is resolved first;
     * otherwise the raw value of the TintTypedArray is returned.
     */
    @Nullable
    public static ColorStateList loadColorStateList(Context context, TintTypedArray a, int index) {
        // This follows the same order as the TypedArray overload. Keep the two in step so both
        // array types resolve the same way.
        if (a.hasValue(index)) {
            final int resId = a.getResourceId(index, 0);
            if (resId != 0) {
                ColorStateList csl = AppCompatResources.getColorStateList(context, resId);
                if (csl != null) {
                    return csl;
                }
            }
        }
        return a.getColorStateList(index);
    }

    /**
     * Like {@link TypedArray#getDimensionPixelSize(int, int)}, but a theme attribute reference
     * is resolved against the context's theme.
     */
    public static int loadDimensionPixelSize(Context context, TypedArray a, int index,
                                             int defValue) {
        final TypedValue tv = new TypedValue();
        // A TYPE_ATTRIBUTE value is a theme attribute reference, and tv.data holds that
        // attribute's id, which is looked up in the context's theme. getValue returns false when
        // the index is empty, so that case takes the else branch and yields defValue.
        if (a.getValue(index, tv) && tv.type == TypedValue.TYPE_ATTRIBUTE) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{tv.data});
            final int transformed = ta.getDimensionPixelSize(0, defValue);
            // The int has already been read, so recycling the theme array before returning is
            // fine.
            ta.recycle();
            return transformed;
        } else {
            return a.getDimensionPixelSize(index, defValue);
        }
    }

    /**
     * Returns the drawable at the given index. A resource reference is resolved first;
     * otherwise the raw value of the TypedArray is returned.
     */
    @Nullable
    public static Drawable loadDrawable(Context context, TypedArray a, int index) {
        if (a.hasValue(index)) {
            int resId = a.getResourceId(index, 0);
            if (resId != 0) {
                Drawable tv = AppCompatResources.getDrawable(context, resId);
                if (tv != null) {
                    return tv;
                }
            }
        }
        return a.getDrawable(index);
    }

    /**
     * Creates a {@link d_2} for the resource referenced at the given index.
     * @param context A context.
     * @param a The TypedArray to retrieve the value from.
     * @param index The index to query in the TypedArray.
     * @return A {@link d_2} for the referenced resource ID, or null if the index
     *     has no value or does not reference a resource.
     */
    @Nullable
    public static d_2 loadResourceHolder(
            Context context,
            TypedArray a,
            int index
    ) {
        // Unlike the load* methods, this has no fallback. An inline value with no resource id
        // gives null.
        if (a.hasValue(index)) {
            final int resId = a.getResourceId(index, 0);
            if (resId != 0) {
                return new d_2(context, resId);
            }
        }
        return null;
    }

    /**
     * Both attribute arguments are indices into typedArray. fallbackAttr is returned whenever
     * colorAttr is unset, even if fallbackAttr is unset as well.
     */
    static int getValueIndex(TypedArray typedArray, int colorAttr, int fallbackAttr) {
        if (!typedArray.hasValue(colorAttr)) {
            return fallbackAttr;
        } else {
            return colorAttr;
        }
    }

    /**
     * Checks if the configured font scale is at least 1.3.
     *
     * @return a {@code boolean} value of if the font scale is at least 1.3.
     */
    public static boolean isLargeFontScale(Context context) {
        // The comparison is inclusive: a fontScale of 1.3 returns true and 1.15 returns false.
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    /**
     * Checks if the configured font scale is at least 2.0.
     *
     * @return a {@code boolean} value of if the font scale is at least 2.0.
     */
    public static boolean isExtraLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 2.0f;
    }
}
