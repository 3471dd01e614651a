/*
 * Shows a game list for one query taken from the "search" intent extra, using the shell's toolbar,
 * title and single content container. The query is read in onCreate, and the shell's first onStart
 * then uses it both as the toolbar title and as the only request parameter. An absent or empty
 * extra closes the screen instead.
 */
package com.brilazo.youlaohu.h5gamebox.activity.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.brilazo.youlaohu.h5gamebox.activity.shell.MineContentShellActivity;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.fragment.GameListFragment;

import java.util.ArrayList;

public class SearchResultActivity extends MineContentShellActivity {

    private String query;

    @Override
    public Fragment createFragment() {
        ArrayList<String> keys = new ArrayList<String>(1);
        ArrayList<String> values = new ArrayList<>(1);
        keys.add("search");
        values.add(query);
        return GameListFragment.newInstance(ApiUrls.searchUrl, keys, values, false, false);
    }

    @Override
    public CharSequence getTitleText() {
        return query;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        query = getIntent().getStringExtra("search");
        if (TextUtils.isEmpty(query)) {
            finish();
        }
    }

}
