/*
 * An AlertDialog builder whose content view is inflated from a layout holding a checkbox. The
 * checkbox stays invisible, keeping its layout space, until showCheckBox attaches a listener and
 * makes it visible.
 */
package ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.jalrerel.hqxlivestream.R;

import kotlin.jvm.internal.Intrinsics;

public final class DoNotShowDialogBuilder extends AlertDialog.Builder {
    private final View dialogView;
    private final CheckBox checkBox;

    public DoNotShowDialogBuilder(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_do_not_show, null, false);
        Intrinsics.checkNotNullExpressionValue(view, "from(context).inflate(R.…do_not_show, null, false)");
        this.dialogView = view;
        View checkBoxView = view.findViewById(R.id.checkBox);
        Intrinsics.checkNotNullExpressionValue(checkBoxView, "view.findViewById(R.id.checkBox)");
        CheckBox box = (CheckBox) checkBoxView;
        this.checkBox = box;
        // The inflated view becomes the dialog's content, so the checkbox is part of every dialog
        // this builder creates.
        setView(view);
        // Hidden until a listener is set with showCheckBox
        box.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns this so it chains like the other builder methods; the listener gets every change of
     * the checked state.
     */
    public final AlertDialog.Builder showCheckBox(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        Intrinsics.checkNotNullParameter(onCheckedChangeListener, "checkedChangeListener");
        this.checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
        this.checkBox.setVisibility(View.VISIBLE);
        return this;
    }
}
