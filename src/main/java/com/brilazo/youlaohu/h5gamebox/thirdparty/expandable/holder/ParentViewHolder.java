package com.brilazo.youlaohu.h5gamebox.thirdparty.expandable.holder;

import android.view.View;

import com.brilazo.youlaohu.h5gamebox.holder.BaseParallaxViewHolder;

/**
 * ViewHolder of a parent item that expands or collapses when its view is clicked.
 */
public class ParentViewHolder extends BaseParallaxViewHolder implements View.OnClickListener {
    private              ExpandCollapseListener listener;
    private              boolean                expanded = false;

    /**
     * Receives the position of a parent that was expanded or collapsed.
     */
    public interface ExpandCollapseListener {

        void onParentExpanded(int position);

        void onParentCollapsed(int position);
    }

    /**
     * @param itemView The {@link View} being hosted in this ViewHolder
     */
    public ParentViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * @return whether this group is currently expanded
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * @return whether this parent ViewHolder is expandable. Returning false means no click
     * listener is bound, so the item is never expanded or collapsed by clicks.
     */
    public boolean isExpandable() {
        return true;
    }

    /**
     * Marks this parent as expanded and notifies the listener.
     */
     protected void expandView() {
        setExpanded(true);
        onExpandedChanged(true);

        if (listener != null) {
            int position = getAdapterPosition();
            listener.onParentExpanded(position);
        }
    }

    /**
     * Marks this parent as collapsed and notifies the listener.
     */
    protected void collapseView() {
        setExpanded(false);
        onExpandedChanged(false);

        if (listener != null) {
            int position = getAdapterPosition();
            listener.onParentCollapsed(position);
        }
    }

    /**
     * @param listener a listener that will be called upon expansion or collapse of this parent
     */
    public void setListener(ExpandCollapseListener listener) {
        this.listener = listener;
    }

    /**
     * @param expanded whether this parent is expanded
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void onExpandedChanged(boolean isexpanded) {

    }

    @Override
    public void onClick(View v) {
        if (expanded) {
            collapseView();
        } else {
            expandView();
        }
    }

    /**
     * Sets View.OnClickListener on itemView.
     */
    public void bindClickListener(){
        itemView.setOnClickListener(this);
    }
}
