package app.groups;

import java.util.Collection;

/**
 * A group made of other groups. Its items are its groups' items in order, and changes reported by
 * a child group are passed on to its own listener, shifted by the items of the groups before it.
 */
public abstract class BaseGroupAdapter implements ExpandableGroup, GroupListener {
    private GroupListener parentListener;

    public abstract int getGroupCount();

    public abstract ExpandableGroup getGroup(int position);

    public abstract int getGroupPosition(ExpandableGroup group);

    @Override
    public int getItemCount() {
        int size = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            size += getGroup(i).getItemCount();
        }
        return size;
    }

    @Override
    public GroupItem getItem(int position) {
        int previousPosition = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            ExpandableGroup group = getGroup(i);
            int size = group.getItemCount();
            if (previousPosition + size > position) {
                return group.getItem(position - previousPosition);
            }
            previousPosition += size;
        }
        throw new IndexOutOfBoundsException("Wanted item at " + position + " but there are only "
            + getItemCount() + " items");
    }

    /**
     * Number of items in the groups ahead of the given one.
     */
    protected int getItemCountBeforeGroup(ExpandableGroup group) {
        int groupPosition = getGroupPosition(group);
        int size = 0;
        for (int i = 0; i < groupPosition; i++) {
            size += getGroup(i).getItemCount();
        }
        return size;
    }

    @Override
    public void registerListener(GroupListener listener) {
        this.parentListener = listener;
    }

    /**
     * Subclasses add the group to their own list; this makes its changes reach this group.
     */
    public void addGroup(ExpandableGroup group) {
        group.registerListener(this);
    }

    public void addGroups(Collection<? extends ExpandableGroup> groups) {
        for (ExpandableGroup group : groups) {
            group.registerListener(this);
        }
    }

    @Override
    public void onGroupInserted(ExpandableGroup group, int positionStart, int itemCount) {
        notifyRangeInserted(getItemCountBeforeGroup(group) + positionStart, itemCount);
    }

    @Override
    public void onGroupRemoved(ExpandableGroup group, int positionStart, int itemCount) {
        notifyRangeRemoved(getItemCountBeforeGroup(group) + positionStart, itemCount);
    }

    public void notifyRangeInserted(int positionStart, int itemCount) {
        if (parentListener != null) {
            parentListener.onGroupInserted(this, positionStart, itemCount);
        }
    }

    public void notifyRangeRemoved(int positionStart, int itemCount) {
        if (parentListener != null) {
            parentListener.onGroupRemoved(this, positionStart, itemCount);
        }
    }
}
