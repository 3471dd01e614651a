/*
 * Gives subclasses a fragment whose inflated layout holds a RecyclerView with a layout manager
 * already attached, then asks them to load data. onViewCreated calls initRecyclerView before
 * loadData, so recyclerView and layoutManager are set by the time loadData runs. Subclasses can
 * override createLayoutManager to replace the default linear list.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.youlaohu.R;

public abstract class BaseRecyclerFragment extends BaseFragment {
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;
    protected RecyclerView.LayoutManager layoutManager;


    public abstract void loadData();
    protected void initRecyclerView(View view){
        // The layout inflated in onCreateView must contain a view with id listview, or the cast
        // and setLayoutManager calls fail.
        recyclerView = (RecyclerView) view.findViewById(R.id.listview);
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public RecyclerView.LayoutManager createLayoutManager() {
        // activity comes from BaseFragment; a LinearLayoutManager built from a context lays items
        // out vertically.
        return new LinearLayoutManager(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.sample_recyclerview_layout, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before loadData so the list is ready to receive results.
        initRecyclerView(view);
        loadData();
    }


}
