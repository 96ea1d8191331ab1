package app.recycler;

import androidx.databinding.ViewDataBinding;

import app.groups.GroupItem;

/**
 * A list row whose view is a data-binding layout: the adapter inflates getLayout() through
 * DataBindingUtil and hands the binding to bind.
 */
public abstract class BindableItem extends GroupItem {
    /**
     * Fills the row's views. binding is the one inflated from getLayout().
     */
    public abstract void bind(ViewDataBinding binding, int position);
}
