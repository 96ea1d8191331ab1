/*
 * Abstract data-binding base that holds a row's container, a content LinearLayout and two text
 * views in final fields, each supplied once by a subclass constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class TextRowBinding extends ViewDataBinding {

    public final RelativeLayout container;
    public final TextView titleView;
    public final LinearLayout contentLayout;
    public final TextView subtitleView;

    /**
     * Parameters come in the order container, title, content, subtitle, and a subclass must pass
     * its mapped slots in that order.
     */
    protected TextRowBinding(Object bindingComponent, View root, int localFieldCount, RelativeLayout container, TextView titleView, LinearLayout contentLayout, TextView subtitleView) {
        super(bindingComponent, root, localFieldCount);
        this.container = container;
        this.titleView = titleView;
        this.contentLayout = contentLayout;
        this.subtitleView = subtitleView;
    }
}
