package com.brilazo.youlaohu.h5gamebox.thirdparty.expandable.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A ViewHolder that is associated with a Child element in the Parent/Child heirarchy
 * defined by {@link ExpandableGroup} and {@link ExpandableRecyclerAdapter}.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
