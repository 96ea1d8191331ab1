/*
 * Arranges an optional header, a list of body groups, an optional placeholder and an optional
 * footer into one flat sequence of groups and items, and reports each change as an item range
 * inserted or removed. Group positions run header, placeholder, bodies, footer; item positions run
 * header items, then either the placeholder's items or the bodies' items, then footer items. The
 * visible and placeholderVisible flags decide which parts are counted, and every count helper
 * reads them. notifyChanges flips the flags after bodies are added or a group reports an insert or
 * removal, so the placeholder is shown while the bodies hold no items.
 */
package app.groups;

import java.util.ArrayList;
import java.util.Collection;

public class ExpandableAdapter extends BaseGroupAdapter {
    private ExpandableGroup header;
    private ExpandableGroup footer;
    private ExpandableGroup placeholder;

    private final ArrayList<ExpandableGroup> groups = new ArrayList<>();
    /**
     * When true, empty content hides header, footer and placeholder instead of showing the
     * placeholder.
     */
    private boolean lazy = false;
    /**
     * Governs both header and footer together; it starts true, so both are counted from
     * construction on.
     */
    private boolean visible = true;
    /**
     * While true, the placeholder's items stand in for the bodies' items in the item counts.
     */
    private boolean placeholderVisible = false;

    public ExpandableAdapter(ExpandableGroup header, Collection<? extends ExpandableGroup> bodies) {
        this.header = header;

        // A null header is allowed; every header count then returns 0.
        if (this.header != null) {
            // Listen for changes in the header's items
            header.registerListener(this);
        }

        // An empty collection returns early, so no placeholder is shown at construction.
        addGroups(bodies);
    }

    public ExpandableAdapter(ExpandableGroup header) {
        this(header, new ArrayList<ExpandableGroup>());
    }

    private boolean hasPlaceholder() {
        return getPlaceholderSlots() > 0;
    }

    private int getPlaceholderItemCount() {
        return placeholderVisible && placeholder != null ? placeholder.getItemCount() : 0;
    }

    private int getPlaceholderSlots() {
        return placeholderVisible ? 1 : 0;
    }

    private int getGroupsItemCount() {
        return placeholderVisible ? getPlaceholderItemCount() : GroupUtils.countItems(groups);
    }

    /**
     * Item position just past the header and the current body or placeholder items, which is where
     * footer items begin; e.g. a header of 2 items and bodies of 4 items give 6.
     */
    private int getGroupsStart() {
        return getHeaderItemCount() + getGroupsItemCount();
    }

    private int getHeaderCount() {
        return header == null || !visible ? 0 : 1;
    }

    private int getHeaderItemCount() {
        return getHeaderCount() == 0 ? 0 : header.getItemCount();
    }

    private boolean hasHeader() {
        return getHeaderCount() > 0;
    }

    private int getFooterCount() {
        return footer == null || !visible ? 0 : 1;
    }

    private int getFooterItemCount() {
        return getFooterCount() == 0 ? 0 : footer.getItemCount();
    }

    private boolean hasFooter() {
        return getFooterCount() > 0;
    }

    @Override
    public int getGroupCount() {
        // The placeholder slot is counted alongside the bodies, not in place of them.
        return getHeaderCount() + getFooterCount() + getPlaceholderSlots() + groups.size();
    }

    @Override
    public ExpandableGroup getGroup(int groupPosition) {
        if (hasHeader() && groupPosition == 0) {
            return header;
        }

        int position = groupPosition - getHeaderCount();
        if (hasPlaceholder()) {
            if (position == 0) {
                return placeholder;
            }
        }

        position -= getPlaceholderSlots();
        // With header, placeholder, 2 bodies and footer, position 4 minus 1 minus 1 gives 2, equal
        // to groups.size(), so the footer is returned.
        if (position == groups.size()) {
            if (hasFooter()) {
                return footer;
            }
            throw new IndexOutOfBoundsException("Wanted group at position " + position
                + " but there are only " + getGroupCount() + " groups");
        }

        return groups.get(position);
    }

    @Override
    public int getGroupPosition(ExpandableGroup group) {
        if (hasHeader() && group == header) {
            return 0;
        }

        int positionStart = 0;
        positionStart += getHeaderCount();
        if (hasPlaceholder()) {
            if (group == placeholder) {
                return positionStart;
            }
        }

        positionStart += getPlaceholderSlots();
        // indexOf matches by equals, while header, placeholder and footer are matched by identity.
        final int headerPosition = groups.indexOf(group);
        if (headerPosition >= 0) {
            return positionStart + headerPosition;
        }

        positionStart += groups.size();

        if (hasFooter() && footer == group) {
            return positionStart;
        }

        // Returned when the group is none of the parts, including a header or footer that is
        // hidden.
        return -1;
    }

    @Override
    public void addGroup(ExpandableGroup group) {
        super.addGroup(group);

        // Taken before the add, so the new items are reported right after the existing body items,
        // ahead of the footer.
        final int groupsStart = getGroupsStart();
        groups.add(group);
        notifyRangeInserted(groupsStart, group.getItemCount());
        notifyChanges();
    }

    @Override
    public void addGroups(Collection<? extends ExpandableGroup> groups) {
        // An empty collection triggers no notification and no placeholder or edge update.
        if (groups.isEmpty()) {
            return;
        }

        super.addGroups(groups);

        final int groupsStart = getGroupsStart();
        this.groups.addAll(groups);
        notifyRangeInserted(groupsStart, GroupUtils.countItems(groups));
        notifyChanges();
    }

    protected boolean isContentEmpty() {
        // Bodies that exist but hold zero items still count as empty.
        return this.groups.isEmpty() || GroupUtils.countItems(this.groups) == 0;
    }

    protected void notifyChanges() {
        if (isContentEmpty()) { // There are no regular items
            if (lazy) {
                notifyAllChanged();
            } else {
                showPlaceholder();
                showEdges();
            }
        } else { // There are regular items
            hidePlaceholder();
            showEdges();
        }
    }

    @Override
    public void onGroupInserted(ExpandableGroup group, int positionStart, int itemCount) {
        super.onGroupInserted(group, positionStart, itemCount);
        notifyChanges(); // Might need to hide the placeholder.
    }

    @Override
    public void onGroupRemoved(ExpandableGroup group, int positionStart, int itemCount) {
        super.onGroupRemoved(group, positionStart, itemCount);
        notifyChanges(); // Might need to show the placeholder.
    }

    private void notifyAllChanged() {
        if (visible || placeholderVisible) {
            // Counts are read before the flags are cleared, because every helper returns 0 once
            // they are false; the whole span is then reported removed from position 0.
            int count = getHeaderItemCount() + getFooterItemCount() + getPlaceholderItemCount();
            visible = false;
            placeholderVisible = false;
            notifyRangeRemoved(0, count);
        }
    }

    private void showPlaceholder() {
        // Guarded so repeated calls report nothing twice; with no placeholder set nothing is
        // shown.
        if (!placeholderVisible && placeholder != null) {
            placeholderVisible = true;
            final int headerCount = getHeaderItemCount();
            // Placeholder items are inserted right after the header items.
            notifyRangeInserted(headerCount, placeholder.getItemCount());
        }
    }

    private void hidePlaceholder() {
        if (placeholderVisible && placeholder != null) {
            placeholderVisible = false;
            final int headerCount = getHeaderItemCount();
            notifyRangeRemoved(headerCount, placeholder.getItemCount());
        }
    }

    private void showEdges() {
        if (visible) {
            return;
        }

        // Set before counting, because header and footer item counts read as 0 while visible is
        // false.
        visible = true;

        notifyRangeInserted(0, getHeaderItemCount());

        // Footer items follow the header items and the body or placeholder items.
        notifyRangeInserted(getGroupsStart(), getFooterItemCount());
    }
}
