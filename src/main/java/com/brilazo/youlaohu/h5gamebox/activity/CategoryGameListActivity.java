/*
 * Opens the game list of one category. start passes the category id and display name as extras,
 * onCreate reads them back, and createFragment builds a GameListFragment for the category detail
 * URL with a single id parameter. The title is the passed name, which is null when start was
 * called without one.
 */
package com.brilazo.youlaohu.h5gamebox.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.brilazo.youlaohu.h5gamebox.activity.shell.MineContentShellActivity;
import com.brilazo.youlaohu.h5gamebox.fragment.GameListFragment;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;

import java.util.ArrayList;

/*
游戏分类列表页面
 */

public class CategoryGameListActivity extends MineContentShellActivity {

    protected String categoryId;
    protected String categoryName;
    private final String TAG = "CategoryGameListActivity";

    /**
     * The extra keys "category" and "name" must match the ones read in onCreate.
     */
    public static void start(Context context, String id, String fid_name) {
        if (context != null) {
            Intent intent = new Intent(context, CategoryGameListActivity.class);
            intent.putExtra("category", id);
            intent.putExtra("name", fid_name);
            context.startActivity(intent);
        }
    }

    @Override
    public android.support.v4.app.Fragment createFragment() {
        // names and values are parallel lists, so the entry at each index forms one request
        // parameter, here id set to the category id.
        ArrayList<String> names = new ArrayList<>(1);
        ArrayList<String> values = new ArrayList<>(1);
        names.add("id");
        values.add(categoryId);
        Fragment fragment = GameListFragment
                .newInstance(ApiUrls.categoryDetailUrl, names, values, false, false);
        return fragment;
    }

    @Override
    public CharSequence getTitleText() {
        return categoryName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        categoryId = intent.getStringExtra("category");
        categoryName = intent.getStringExtra("name");
        // A missing or empty id falls back to "1".
        if (TextUtils.isEmpty(categoryId)) {
            categoryId = "1";
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
    }
}
