/*
 * Pairs a group with a mutable expanded flag that the list code toggles, while the expandable
 * check and child list are read from the wrapped group on each call.
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.expandable.model;

import java.util.List;

/**
 * Wraps an {@link ExpandableGroup} and keeps whether it is currently expanded.
 */
public class ExpandableWrapper {
    private ExpandableGroup group;
    private boolean             expanded;

    public ExpandableWrapper(ExpandableGroup group) {
        this.group = group;
        // New wrappers start collapsed; ListFlattener sets this to true for expandable groups.
        expanded = false;
    }

    public ExpandableGroup getGroup() {
        return group;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isExpandable() {
        return group.isExpandable();
    }

    public List<?> getChildItems() {
        return group.getChildItems();
    }
}
