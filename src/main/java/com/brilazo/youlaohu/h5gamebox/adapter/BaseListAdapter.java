/*
 * Holds a list of items for a RecyclerView, along with the hosting activity and an inflater made
 * from it, so subclasses only have to create and bind rows. The row count follows the list, and
 * replacing the list or refreshing one position tells the view what to redraw.
 */
package com.brilazo.youlaohu.h5gamebox.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter {
    protected RecyclerView recyclerView;
    protected Activity activity;
    protected LayoutInflater inflater;
    List<T> items;

    public BaseListAdapter(Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.inflater = LayoutInflater.from(this.activity);
    }

    public BaseListAdapter(Activity activity, RecyclerView recyclerView, List<T> items) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.inflater = LayoutInflater.from(this.activity);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return items == null ? 0 : items.size();
    }

    public void setItems(List<T> items) {
        // The given list is kept by reference, not copied, and the whole data set is reported as
        // changed.
        this.items = items;
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }
}
