package app.groups;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder for views that represent a GroupItem. It holds the bound
 * item and hooks up click listeners for it.
 *
 */
public abstract class GroupViewHolder extends RecyclerView.ViewHolder {
    /**
     * Attached by bind in place of the handler passed there, so that handler is never called.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No click handler is kept, so clicks are ignored
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // No long click handler is kept, so the event is not consumed
            return false;
        }
    };

    private GroupItem group;

    public GroupViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Hooks up a GroupItem to the ViewHolder and attaches the click
     * listeners when handlers are given and the item allows them.
     *
     * @param group the GroupItem that this ViewHolder's view will represent
     * @param clickHandler the click handler, or null for none
     * @param longClickHandler the long click handler, or null for none
     */
    public void bind(GroupItem group, MainUiHandler clickHandler, LongClickHandler longClickHandler) {
        // group must be non-null, since its click flags are read below.
        this.group = group;

        // Listeners are only ever attached, never removed. A recycled holder keeps the listeners
        // set for an earlier item even when the new item disallows them.
        if (clickHandler != null && group.isClickable()) {
            itemView.setOnClickListener(clickListener);
        }

        if (longClickHandler != null && group.isLongClickable()) {
            itemView.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * Get the {@link GroupItem} object that this
     * GroupViewHolder represents.  This may return null before binding
     * or after {@link #clearGroup()}.
     *
     * @return the {@link GroupItem} represented by this GroupViewHolder
     */
    public GroupItem getGroup() {
        return group;
    }

    /**
     * Set the current {@link GroupItem} (to null)
     */
    public void clearGroup() {
        this.group = null;
    }

}
