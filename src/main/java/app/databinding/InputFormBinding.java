/*
 * Binds a fixed text-entry layout by locating its views once and passing them to the
 * AbstractTextEntryBinding constructor: a root RelativeLayout with a container, a title, an edit
 * text and a button. With no variables or observables, the dirty flag only records a pending
 * rebind, which executeBindings clears without touching any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalrerel.hqxlivestream.R;

public class InputFormBinding extends AbstractTextEntryBinding  {

        private static final IncludedLayouts includedLayouts = null;
        /**
         * Slots 1 to 4 map the view ids, and slot 0 is the root, which gives the five slots passed
         * to mapBindings.
         */
        private static final SparseIntArray viewIdsSparse;
        private long dirtyFlags = -1;

        static {
            viewIdsSparse = new SparseIntArray();
            viewIdsSparse.put(R.id.text, 1);
            viewIdsSparse.put(R.id.title, 2);
            viewIdsSparse.put(R.id.editText, 3);
            viewIdsSparse.put(R.id.button, 4);
        }

        public InputFormBinding(DataBindingComponent bindingComponent, View root) {
            this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includedLayouts, viewIdsSparse));
        }
        private InputFormBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
            // The arguments follow the superclass parameter order, not slot order. For example,
            // button is slot 4 but the second view, and the view with id text, in slot 1, is cast
            // to LinearLayout.
            super(bindingComponent, root, 0
                , (RelativeLayout) bindings[0]
                , (Button) bindings[4]
                , (EditText) bindings[3]
                , (LinearLayout) bindings[1]
                , (TextView) bindings[2]
            );
            this.rootLayout.setTag(null);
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
                    // Any nonzero value makes hasPendingBindings true until executeBindings runs.
                    dirtyFlags = 1L;
            }
            requestRebind();
        }

        @Override
        public boolean setVariable(int variableId, Object variable)  {
            // The layout declares no variables; like the generated code, any id is accepted.
            return true;
        }

        /**
         * With no observed fields, every change callback returns false and never requests a
         * rebind.
         */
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
