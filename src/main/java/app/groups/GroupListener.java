package app.groups;

/**
 * A listener to be notified by a {@link ExpandableGroup} object when
 * that group's items are inserted or removed from the group.
 *
 */
public interface GroupListener {
    /**
     * Notify that the indicated group inserted items at positionStart through
     * (positionStart + itemCount - 1)
     *
     * @param group the group that has had item(s) inserted
     * @param positionStart the position where the first item was inserted
     * @param itemCount the number of items inserted into the group
     */
    void onGroupInserted(ExpandableGroup group, int positionStart, int itemCount);

    /**
     * Notify that the indicated group removed items at positionStart through
     * (positionStart + itemCount - 1)
     *
     * @param group the group that has had item(s) removed
     * @param positionStart the position where the first item was removed
     * @param itemCount the number of items removed from the group
     */
    void onGroupRemoved(ExpandableGroup group, int positionStart, int itemCount);
}
