package com.brilazo.youlaohu.h5gamebox.thirdparty.expandable.model;

import java.util.List;

/**
 * Interface that holds the data for a single item in an {@link
 * ExpandableRecyclerAdapter}.
 */
public interface ExpandableGroup {
    /**
     * Returns a boolean whether this group is expandable.
     * @return a boolean whether this group is expandable.
     */
    boolean isExpandable();

    /**
     * Returns the List of children items of the group.
     * @return the List of children items of the group.
     */
    List<?> getChildItems();
}
