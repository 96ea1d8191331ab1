/*
 * Holds typed references to the five views of a camera list row: two images, a crop circle, a
 * monitor label and a name label, plus a settings icon. These sit on top of the data binding base
 * class. CameraItemBinding supplies the views after mapping the inflated layout, and callers read
 * them directly through the public final fields.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractCameraItemBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ccuImage;
    @NonNull
    public final ImageView cropCircle;
    @NonNull
    public final TextView monitorTextView;
    @NonNull
    public final TextView nameTextView;
    @NonNull
    public final ImageView settingsImageView;

    protected AbstractCameraItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView ccuImage, ImageView cropCircle, TextView monitorTextView, TextView nameTextView,
        ImageView settingsImageView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ccuImage = ccuImage;
        this.cropCircle = cropCircle;
        this.monitorTextView = monitorTextView;
        this.nameTextView = nameTextView;
        this.settingsImageView = settingsImageView;
    }

}
