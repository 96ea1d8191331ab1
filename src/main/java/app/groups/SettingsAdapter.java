/*
 * Flattens the sections into one position range: counts and lookups go through GroupUtils over the
 * list in insertion order. Each section is registered with this adapter as its listener. Its later
 * insert and remove reports therefore arrive here and are shifted by the rows of the sections
 * ahead of it.
 */
package app.groups;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.recycler.BindableItem;

/**
 * RecyclerView adapter over a list of sections. Each row's layout is its view type: the row is
 * inflated through DataBindingUtil and bound by its BindableItem. Changes a section reports are
 * passed to the RecyclerView at the section's offset.
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.BindingViewHolder> implements GroupListener {
    /**
     * Order here is display order. A position is an offset into the rows of all sections laid end
     * to end.
     */
    private final ArrayList<ExpandableGroup> sections = new ArrayList<>();
    /**
     * Columns of the grid the list is laid out in.
     */
    private int spanCount = 1;

    /**
     * Returns 1, since nothing in this class changes spanCount.
     */
    public int getSpanCount() {
        return spanCount;
    }

    public void addSection(ExpandableGroup section) {
        // Taken before the add: with 5 rows already shown and a 3-row section, rows 5 to 7 are
        // announced.
        int positionStart = getItemCount();
        section.registerListener(this);
        sections.add(section);
        notifyItemRangeInserted(positionStart, section.getItemCount());
    }

    @Override
    public int getItemCount() {
        return GroupUtils.countItems(sections);
    }

    @Override
    public int getItemViewType(int position) {
        // The row's layout id is the view type. It arrives as layoutId in onCreateViewHolder, so
        // holders are reused only across rows of one layout.
        return GroupUtils.getItemAt(sections, position).getLayout();
    }

    @Override
    public BindingViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
        // Not attached to the parent here, because RecyclerView attaches the view itself.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), layoutId, parent, false);
        return new BindingViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(BindingViewHolder holder, int position) {
        // Every row must be a BindableItem, or this cast throws ClassCastException.
        BindableItem item = (BindableItem) GroupUtils.getItemAt(sections, position);
        item.bind(holder.binding, position);
        // Applies the bound values now rather than on the next frame, so the row is measured with
        // its data.
        holder.binding.executePendingBindings();
    }

    private int getItemCountBefore(ExpandableGroup section) {
        int size = 0;
        for (ExpandableGroup group : sections) {
            // Sections are matched by identity. A section not in the list yields the total row
            // count.
            if (group == section) {
                break;
            }
            size += group.getItemCount();
        }
        return size;
    }

    @Override
    public void onGroupInserted(ExpandableGroup group, int positionStart, int itemCount) {
        notifyItemRangeInserted(getItemCountBefore(group) + positionStart, itemCount);
    }

    @Override
    public void onGroupRemoved(ExpandableGroup group, int positionStart, int itemCount) {
        notifyItemRangeRemoved(getItemCountBefore(group) + positionStart, itemCount);
    }

    public static class BindingViewHolder extends RecyclerView.ViewHolder {
        final ViewDataBinding binding;

        BindingViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
