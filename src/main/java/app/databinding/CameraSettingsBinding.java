/*
 * Finds a fixed settings layout's views once at construction and passes them to the
 * DebugLayoutBinding constructor: a root ConstraintLayout, a scroll view, a logger text view, a
 * linear layout and six check boxes. The layout has no variables or observables, so the dirty flag
 * only records that a rebind was requested. invalidateAll sets the flag, hasPendingBindings
 * reports it, and executeBindings clears it without touching any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalrerel.hqxlivestream.R;

public class CameraSettingsBinding extends DebugLayoutBinding  {

        private static final IncludedLayouts includedLayouts = null;
        /**
         * Each view id gets its own slot, and the root takes slot 0, so slots 0 to 9 fill the ten
         * entries passed to mapBindings.
         */
        private static final SparseIntArray viewIdsSparse;
        /**
         * The value -1 sets every bit, so a pending rebind is reported even before invalidateAll
         * stores 1.
         */
        private long dirtyFlags = -1;

        static {
            viewIdsSparse = new SparseIntArray();
            viewIdsSparse.put(R.id.scrollView, 1);
            viewIdsSparse.put(R.id.logger_textView, 2);
            viewIdsSparse.put(R.id.linearLayout, 3);
            viewIdsSparse.put(R.id.videoProperties_checkBox, 4);
            viewIdsSparse.put(R.id.stream_checkBox, 5);
            viewIdsSparse.put(R.id.reelProperties_checkBox, 6);
            viewIdsSparse.put(R.id.cameraInclinometer_checkBox, 7);
            viewIdsSparse.put(R.id.overlay_checkBox, 8);
            viewIdsSparse.put(R.id.battery_checkBox, 9);
        }

        public CameraSettingsBinding(DataBindingComponent bindingComponent, View root) {
            this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, includedLayouts, viewIdsSparse));
        }
        private CameraSettingsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
            // Views follow the superclass parameter order, not slot order. For example,
            // battery_checkBox is in slot 9 yet is the second view argument, so adding a view
            // needs both a slot and a matching superclass parameter.
            super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[0]
                , (CheckBox) bindings[9]
                , (CheckBox) bindings[7]
                , (LinearLayout) bindings[3]
                , (TextView) bindings[2]
                , (CheckBox) bindings[8]
                , (CheckBox) bindings[6]
                , (ScrollView) bindings[1]
                , (CheckBox) bindings[5]
                , (CheckBox) bindings[4]
            );
            this.rootLayout.setTag(null);
            // setRootTag stores this binding on the root view, so the library can later find the
            // binding from that view.
            setRootTag(root);
            invalidateAll();

        }

        @Override
        public boolean hasPendingBindings() {
            synchronized(this) {
                if (dirtyFlags != 0) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void invalidateAll() {
            synchronized(this) {
                    dirtyFlags = 1L;
            }
            requestRebind();
        }

        @Override
        public boolean setVariable(int variableId, Object variable)  {
            // The layout declares no variables; like the generated code, any id is accepted.
            return true;
        }

        @Override
        protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
            switch (localFieldId) {
                default:
                    return false;
            }
        }

        @Override
        protected void executeBindings() {
            synchronized(this) {
                this.dirtyFlags = 0;
            }
        }
}
