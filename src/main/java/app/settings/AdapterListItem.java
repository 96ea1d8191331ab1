/*
 * Settings row that hosts a nested list: each bind attaches the adapter given at construction to
 * the row's RecyclerView, with a vertical, non-reversed LinearLayoutManager built from the stored
 * context.
 */
package app.settings;

import android.content.Context;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalrerel.hqxlivestream.R;

import app.databinding.RecyclerListBinding;

import app.recycler.BindableItem;

public class AdapterListItem extends BindableItem {

    CollapsibleSettingsFragment.UpdateAdapter adapter;
    Context context;

    public AdapterListItem(CollapsibleSettingsFragment.UpdateAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public int getLayout() {
        return R.layout.item_list;
    }

    @Override
    public void bind(ViewDataBinding binding, int position) {
        bindList((RecyclerListBinding) binding, position);
    }

    public void bindList(RecyclerListBinding binding, int position) {
        binding.recyclerView.setAdapter(adapter);
        // A fresh layout manager is made on every bind because a LinearLayoutManager can be
        // attached to only one RecyclerView at a time.
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }
}
