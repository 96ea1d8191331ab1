/*
 * Abstract data-binding base that keeps three views of a drawer layout in public final fields,
 * each set once by a subclass constructor after the ViewDataBinding parent is built.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

public abstract class BaseDrawersBinding extends ViewDataBinding {

    public final RelativeLayout drawerContainer;
    /**
     * Binding of an included layout, whose own views are reached through that binding's fields.
     */
    public final NotificationBinding drawersInclude;
    public final ImageView drawerIcon;

    protected BaseDrawersBinding(Object bindingComponent, View root, int localFieldCount, RelativeLayout drawerContainer, NotificationBinding drawersInclude, ImageView drawerIcon) {
        super(bindingComponent, root, localFieldCount);
        this.drawerContainer = drawerContainer;
        this.drawersInclude = drawersInclude;
        this.drawerIcon = drawerIcon;
    }
}
