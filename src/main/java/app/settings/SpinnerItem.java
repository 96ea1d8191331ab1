/*
 * Settings row with a label and a drop-down whose choices come from a string-array resource.
 * Binding builds an ArrayAdapter from entriesRes, restores the remembered selectedIndex and
 * installs a selection handler. Each selection first stores its index, then reports it to the
 * listener, so rebinding after the view is reused shows the last choice.
 */
package app.settings;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.databinding.ViewDataBinding;

import com.jalrerel.hqxlivestream.R;

import app.databinding.SpinnerBinding;

import app.recycler.BindableItem;

public class SpinnerItem extends BindableItem {

    private int labelRes;
    private int selectedValue;
    private int entriesRes;
    private int selectedIndex;
    private OnSpinnerSelectedListener listener;

    /**
     * Receives the zero-based position of the chosen entry in the entries array.
     */
    public interface OnSpinnerSelectedListener {
        void onSelected(int position);
    }

    SpinnerItem(int labelRes, int entriesRes, int selectedIndex) {
        this.labelRes = labelRes;
        this.selectedValue = -1;
        this.entriesRes = entriesRes;
        this.selectedIndex = selectedIndex;
        this.listener = null;
    }

    SpinnerItem(int labelRes, int entriesRes, int selectedIndex, OnSpinnerSelectedListener listener) {
        this.labelRes = labelRes;
        this.selectedValue = -1;
        this.entriesRes = entriesRes;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    @Override
    public int getLayout() {
        return R.layout.item_spinner;
    }

    @Override
    public void bind(ViewDataBinding binding, int position) {
        bindSpinner((SpinnerBinding) binding, position);
    }

    public void bindSpinner(SpinnerBinding spinnerBinding, int position) {
        Context context = spinnerBinding.getRoot().getContext();

        spinnerBinding.itemBinding.subtitleView.setText(labelRes);
        // -1, the value both constructors set, means there is no title text, and the title view is
        // then hidden.
        if (selectedValue != -1) {
            spinnerBinding.itemBinding.titleView.setText(selectedValue);
        } else {
            spinnerBinding.itemBinding.titleView.setVisibility(View.GONE);
        }

        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(context,
                entriesRes, R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBinding.spinner.setAdapter(spinnerAdapter);
        // selectedIndex must be a valid position within the entries array.
        spinnerBinding.spinner.setSelection(selectedIndex);
        spinnerBinding.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the callback so a later bind restores this choice.
                selectedIndex = position;
                // The listener is called with no null check, so one must come from the
                // four-argument constructor or setListener before any selection arrives.
                listener.onSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }

    public void setListener(OnSpinnerSelectedListener listener) {
        this.listener = listener;
    }
}
