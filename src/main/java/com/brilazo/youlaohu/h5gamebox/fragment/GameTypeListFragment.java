/*
 * Shows a ranking list as a GameListFragment. newTypeInstance clamps a type into 1..2 and sends it
 * to the rank endpoint as the single "type" request parameter. onCreate reads the same value back
 * to build a GameRankAdapter for that type. The menu and card flags are never set, so both keep
 * their false defaults.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.adapter.GameRankAdapter;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;

import java.util.ArrayList;

public class GameTypeListFragment extends GameListFragment {
    public static Fragment newTypeInstance(int type) {
        // Out-of-range types are clamped rather than rejected: 0 becomes 1 and 5 becomes 2.
        if (type < 1) type = 1;
        if (type > 2) type = 2;
        ArrayList<String> keys = new ArrayList<String>(1);
        ArrayList<String> values = new ArrayList<String>(1);
        keys.add("type");
        values.add(type + "");
        Fragment fragment = new GameTypeListFragment();
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.rankUrl);
        args.putStringArrayList("keys", keys);
        args.putStringArrayList("values", values);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public PagedListAdapter<GameInfo> createAdapter(Activity activity, RecyclerView recyclerView, View
            headerView, View footerView) {
        dataAdapter = new GameRankAdapter(activity, recyclerView, headerView, footerView, type);
        return dataAdapter;
    }

    /**
     * Holds 1 only until onCreate overwrites it from the first request parameter value.
     */
    int type = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments built by newTypeInstance: the first value is the type as text, so
        // "2" becomes 2.
        type = Integer.valueOf(getArguments().getStringArrayList("values").get(0));
    }

}
