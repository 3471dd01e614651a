package com.brilazo.youlaohu.h5gamebox.thirdparty.expandable;

import com.brilazo.youlaohu.h5gamebox.thirdparty.expandable.model.ExpandableGroup;
import com.brilazo.youlaohu.h5gamebox.thirdparty.expandable.model.ExpandableWrapper;

import java.util.ArrayList;
import java.util.List;

public class ListFlattener {
    /**
     * Wraps each group and places the children of expandable groups right after it;
     * those groups start expanded.
     */
    public static List<Object> flatten(List<? extends ExpandableGroup> items) {
        if (items == null) return null;

        List<Object> list = new ArrayList<>();
        for (ExpandableGroup group : items) {
            ExpandableWrapper grandParent = new ExpandableWrapper(group);
            list.add(grandParent);
            if (grandParent.isExpandable()) {
                grandParent.setExpanded(true);
                // now, add the children to the list
                int childCount = grandParent.getChildItems().size();
                for (int childPos = 0; childPos < childCount; childPos++) {
                    Object child = grandParent.getChildItems().get(childPos);
                    list.add(child);
                }
            }
        }

        return list;
    }
}
