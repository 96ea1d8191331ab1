/*
 * Holds the views of a text entry screen, passed in by a subclass and exposed as public final
 * fields: an edit field, a submit button, a title, a container layout and the root layout.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractTextEntryBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout containerLayout;
    @NonNull
    public final EditText editText;
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final Button submitButton;
    @NonNull
    public final TextView titleView;

    /**
     * The constructor takes the root layout first and the container fourth, which differs from the
     * field declaration order, so a subclass must pass its views in this parameter order.
     */
    protected AbstractTextEntryBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RelativeLayout rootLayout, Button submitButton, EditText editText,
        LinearLayout containerLayout, TextView titleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.submitButton = submitButton;
        this.editText = editText;
        this.containerLayout = containerLayout;
        this.titleView = titleView;
    }

}
