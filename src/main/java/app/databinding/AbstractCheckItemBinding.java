/*
 * Exposes a check box and an included info row binding for a checkable list item; CheckItemBinding
 * fills both in from its mapped layout.
 */
package app.databinding;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractCheckItemBinding extends ViewDataBinding {
    @NonNull
    public final CheckBox checkBox;
    @NonNull
    public final InfoRowBinding itemText;

    protected AbstractCheckItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
        CheckBox checkBox, InfoRowBinding itemText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.checkBox = checkBox;
        this.itemText = itemText;
    }

}
