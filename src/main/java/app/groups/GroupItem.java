package app.groups;

/**
 * One row of a grouped list. A row is also a group that holds only itself, so rows and sections
 * nest the same way.
 */
public abstract class GroupItem implements ExpandableGroup {
    /**
     * The section this row was added to.
     */
    private GroupListener parentListener;

    /**
     * The layout resource the row is inflated from; the adapter also uses it as the view type.
     */
    public abstract int getLayout();

    @Override
    public void registerListener(GroupListener listener) {
        this.parentListener = listener;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public GroupItem getItem(int position) {
        if (position == 0) {
            return this;
        }
        throw new IndexOutOfBoundsException("Wanted item at position " + position
            + " but an item is a group of size 1");
    }

    /**
     * Rows take clicks and long clicks unless a subclass says otherwise.
     */
    public boolean isClickable() {
        return true;
    }

    public boolean isLongClickable() {
        return true;
    }
}
