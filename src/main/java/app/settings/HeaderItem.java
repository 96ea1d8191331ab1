/*
 * Section header row: it keeps a string resource id and sets that string on the header layout's
 * title text each time the row is bound.
 */
package app.settings;

import androidx.databinding.ViewDataBinding;

import com.jalrerel.hqxlivestream.R;

import app.databinding.TitledItemBinding;

import app.recycler.BindableItem;

public class HeaderItem extends BindableItem {
    private int titleRes;

    HeaderItem(int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    public int getLayout() {
        return R.layout.item_header;
    }

    @Override
    public void bind(ViewDataBinding binding, int position) {
        bindHeader((TitledItemBinding) binding, position);
    }

    public void bindHeader(TitledItemBinding titledBinding, int position) {
        // setText(int) treats the value as a resource id, so titleRes must name a string resource.
        titledBinding.titleText.setText(titleRes);
    }
}
