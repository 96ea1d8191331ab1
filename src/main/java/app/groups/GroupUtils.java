/*
 * Maps a flat item position across an ordered collection of groups to one group's item, and totals
 * the items of all groups.
 */
package app.groups;

import java.util.Collection;

abstract class GroupUtils {
    static GroupItem getItemAt(Collection<? extends ExpandableGroup> groups, int position) {
        int initialPosition = 0;

        for (ExpandableGroup group : groups) {
            final int nextPosition = initialPosition + group.getItemCount();
            // E.g. groups of 3 and 2 items with position 4: the first ends at 3, the second at 5,
            // which exceeds 4, so its item 1 is returned.
            if (nextPosition > position) {
                final int withinGroupPosition = position - initialPosition;
                return group.getItem(withinGroupPosition);
            }

            initialPosition = nextPosition;
        }

        // Reached when the position is at or past the total item count.
        throw new IndexOutOfBoundsException("Wanted item at " + position + " but there are only "
            + initialPosition + " items");
    }

    static int countItems(Collection<? extends ExpandableGroup> groups) {
        int initialCount = 0;

        for (ExpandableGroup group : groups) {
            initialCount += group.getItemCount();
        }

        return initialCount;
    }
}
