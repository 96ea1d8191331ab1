/*
 * Declares the views of a connection panel and the view model the layout binds to. The views are a
 * title, a subtext line and an extra text line, a connect button, an image inside a frame, and a
 * button row. ConnectionPanelBinding passes the views in from its mapped binding array and assigns
 * mViewModel from its setVariable.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.jalrerel.hqxlivestream.connectionScreen.ConnectionViewModel;

public abstract class AbstractConnectionPanelBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout buttonLayout;
    @NonNull
    public final Button connectButton;
    @NonNull
    public final ImageView connectionImageView;
    @NonNull
    public final FrameLayout frameLayout;
    @NonNull
    public final LinearLayout rootLayout;
    @NonNull
    public final TextView subtextView;
    @NonNull
    public final TextView extraTextView;
    @NonNull
    public final TextView titleView;
    @Bindable
    protected ConnectionViewModel mViewModel;

    protected AbstractConnectionPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
        LinearLayout buttonLayout, Button connectButton, ImageView connectionImageView,
        FrameLayout frameLayout, LinearLayout rootLayout, TextView subtextView,
        TextView extraTextView, TextView titleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonLayout = buttonLayout;
        this.connectButton = connectButton;
        this.connectionImageView = connectionImageView;
        this.frameLayout = frameLayout;
        this.rootLayout = rootLayout;
        this.subtextView = subtextView;
        this.extraTextView = extraTextView;
        this.titleView = titleView;
    }

}
