package app.groups;

/**
 * ExpandableGroups represent objects that know about an underlying
 * data set and how to represent that data set.
 */
public interface ExpandableGroup {
    /**
     * Register a listener to be notified when items of this group change.
     *
     * @param listener the listener to notify
     */
    void registerListener(GroupListener listener);

    /**
     * @return the number of items this ExpandableGroup can represent.
     */
    int getItemCount();

    /**
     * Given a <tt>position</tt>, which is a zero-index number greater
     * than or equal to 0 and less than {@link #getItemCount()},
     * return the {@link GroupItem} that represents
     * that position.
     *
     * @param position position of the {@link GroupItem} to return
     * @return the {@link GroupItem} at the specified position
     */
    GroupItem getItem(int position);
}
