/*
 * Abstract data-binding base for a text-entry layout: a RelativeLayout root, an entry
 * LinearLayout, a BackPressEditText and three ImageView icons. A subclass constructor hands each
 * view in once, in the order root, delete, send, done, edit text and entry layout, and the public
 * final fields never change after that.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.jalrerel.hqxlivestream.customView.BackPressEditText;

public abstract class TextEntryBinding extends ViewDataBinding {

    public final ImageView deleteIcon;
    public final ImageView doneIcon;
    public final BackPressEditText entryEditText;
    public final LinearLayout entryLayout;
    public final RelativeLayout rootLayout;
    public final ImageView sendIcon;

    protected TextEntryBinding(Object bindingComponent, View root, int localFieldCount, RelativeLayout rootLayout, ImageView deleteIcon, ImageView sendIcon, ImageView doneIcon, BackPressEditText entryEditText, LinearLayout entryLayout) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.deleteIcon = deleteIcon;
        this.sendIcon = sendIcon;
        this.doneIcon = doneIcon;
        this.entryEditText = entryEditText;
        this.entryLayout = entryLayout;
    }
}
