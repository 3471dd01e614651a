/*
 * Shows a paged, pull-to-refresh list of games on top of BaseRefreshListFragment. newInstance
 * packs an endpoint url, parallel key/value request parameters and two display flags into the
 * arguments, and onCreate unpacks them. buildRequestParams sends those parameters with a page
 * number, and parseResponse turns each JSON page into GameInfo items for a GameListAdapter.
 * onDataLoaded copies the server's current page back, so the next load asks for the page after it.
 * Between onCreate and onDestroy a receiver listens for two app-defined package broadcasts and,
 * for the apk game index endpoint only, marks the named package in the adapter.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.adapter.GameListAdapter;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider.ParallaxDivider;
import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PageResult;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListFragment extends BaseRefreshListFragment<GameInfo> {
    /**
     * keys and values are parallel lists: keys.get(i) is sent with values.get(i), so whenever keys
     * is non-null, values must hold at least as many entries.
     */
    protected ArrayList<String> keys;
    protected ArrayList<String> values;
    protected final String tag = "GameListFragment";
    /**
     * When true, the fragment asks for an options menu and also hides its whole view whenever its
     * menu is made invisible (see setMenuVisibility).
     */
    protected boolean hasMenu = false;
    /**
     * Passed to the adapter to pick the card row style, and also sets the divider margin to zero.
     */
    protected boolean useCardItem = false;

    /**
     * Each value is stored under the same key that onCreate reads back, so the two methods must
     * stay in step.
     */
    public static Fragment newInstance(String url, ArrayList<String> keys, ArrayList<String> values, boolean
            hasMenu, boolean cardItem) {
        GameListFragment fragment = new GameListFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putStringArrayList("keys", keys);
        args.putStringArrayList("values", values);
        args.putBoolean("hasMenu", hasMenu);
        args.putBoolean("useCardItem", cardItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public PagedListAdapter<GameInfo> createAdapter(Activity activity, RecyclerView recyclerView, View
            headerView, View footerView) {
        // The adapter is kept in the inherited dataAdapter field, which PackageChangeReceiver
        // later casts back to GameListAdapter.
        dataAdapter = new GameListAdapter(activity, recyclerView, headerView, footerView, useCardItem);
        return dataAdapter;
    }


    /**
     * The top-level "code" value is stored through setPageSize. Items are built only when status
     * is true and "data" is present; otherwise the result carries no item list. A missing
     * currentPage or totalPage becomes 0.
     */
    @Override
    public PageResult<GameInfo> parseResponse(String responseString) throws JSONException {
        PageResult<GameInfo> result = new PageResult<GameInfo>();
        ArrayList<GameInfo> datas;
        JSONObject json = new JSONObject(responseString);
        result.setSuccess(json.getBoolean("status"));
        result.setPageSize(json.getInt("code"));
        result.setMessage(json.getString("msg"));
        if (result.isSuccess() && !json.isNull("data")) {

            datas = new ArrayList<GameInfo>();
            JSONObject data = json.getJSONObject("data");
            if (!data.isNull("currentPage")) {
                result.setCurrentPage(data.getInt("currentPage"));
            } else {
                result.setCurrentPage(0);
            }
            if (!data.isNull("totalPage")) {
                result.setTotalPages(data.getInt("totalPage"));
            } else {
                result.setTotalPages(0);
            }
            // If both keys are present, "imageurl" overrides "img_prefix". If neither is present,
            // the prefix stays null and is passed that way to GameInfo.fromJson.
            String imgprefix = null;
            if (!data.isNull("img_prefix")) {
                imgprefix = data.getString("img_prefix");
            }
            if (!data.isNull("imageurl")) {
                imgprefix = data.getString("imageurl");
            }
            // Items are appended in the order playArr, list, small_list. For example, 2 playArr
            // entries, 3 list entries and 1 small_list entry give 6 items, and only the last one
            // is marked accelerated.
            if (!data.isNull("playArr")) {
                JSONArray array = data.getJSONArray("playArr");
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject yields null for an element that is not a JSON object, and that
                    // null goes straight to GameInfo.fromJson.
                    JSONObject object = array.optJSONObject(i);
                    GameInfo gameInfo = GameInfo.fromJson(imgprefix, object);
                    datas.add(gameInfo);
                }
            }

            if (!data.isNull("list")) {
                JSONArray array = data.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    GameInfo gameInfo = GameInfo.fromJson(imgprefix, object);
                    datas.add(gameInfo);
                }
            }

            if (!data.isNull("small_list")) {
                JSONArray array = data.getJSONArray("small_list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    GameInfo gameInfo = GameInfo.fromJson(imgprefix, object);
                    // Only small_list entries are flagged as accelerated; entries from the other
                    // two arrays keep the flag's default.
                    gameInfo.setAccelerated(true);
                    datas.add(gameInfo);
                }
            }
            result.setItems(datas);
        }
        return result;
    }

    @Override
    public RequestParams buildRequestParams() {
        RequestParams params = new RequestParams();
        // A refresh always asks for page 1. Otherwise the next page follows the server-reported
        // current page: after a reply with currentPage 3, the next load requests page 4.
        params.put("page", dataLoader.isRefreshing() ? 1 : currentPage + 1);
        if (keys != null) {
            for (int i = 0; i < keys.size(); i++) {
                params.put(keys.get(i), values.get(i));
            }
        }
        return params;
    }


    @Override
    public void bindRecyclerView(RecyclerView view) {
        if (view != null) {
            int divider = activity.getResources().getDimensionPixelOffset(R.dimen.divider_height);
            // ParallaxDivider gets a margin of 0 for card rows and the divider-height dimension
            // otherwise; the colour is the same in both cases.
            int margin = useCardItem ? 0 : divider;
            int color = activity.getResources().getColor(R.color.divider_color);
            view.addItemDecoration(new ParallaxDivider(margin, color));
        }
    }

    @Override
    public void onDataLoaded(PageResult result, boolean refresh) {
        super.onDataLoaded(result, refresh);
        if (result != null) {
            // currentPage comes from the server reply rather than being counted locally. A reply
            // without currentPage sets it to 0, so the next non-refresh load requests page 1.
            currentPage = result.getCurrentPage();
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        layoutManager = new LinearLayoutManager(activity);
        return layoutManager;
    }

    @Override
    public String getRequestUrl() {
        return url;
    }

    @Override
    public void onBindEmptyView(View emptyView) {
        if (emptyView != null) {
            TextView emptyText = (TextView) emptyView.findViewById(R.id.tv_empty_view);
            emptyText.setText("暂无内容");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // With no arguments, the list falls back to the game record URL with no extra parameters,
        // no menu and plain rows.
        if (args == null) {
            url = ApiUrls.gameRecordUrl;
        } else {
            keys = args.getStringArrayList("keys");
            values = args.getStringArrayList("values");
            url = args.getString("url", ApiUrls.gameRecordUrl);
            hasMenu = args.getBoolean("hasMenu", false);
            useCardItem = args.getBoolean("useCardItem", false);
        }
        // setHasOptionsMenu must follow the argument read so the flag reflects what newInstance
        // passed.
        setHasOptionsMenu(hasMenu);
        // The receiver is registered on the activity here and released in onDestroy, so broadcasts
        // can arrive before an adapter exists. In that case the isInstance checks are false for a
        // null dataAdapter and the broadcast is ignored.
        receiver = new PackageChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // These are app-defined action strings, not the platform's package broadcasts; only these
        // two reach onReceive.
        intentFilter.addAction("com_brilazo_youlaohu_package_added");
        intentFilter.addAction("com_brilazo_youlaohu_package_remove");
        activity.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    private PackageChangeReceiver receiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // getView is null before the view is created, so the call is skipped then. With hasMenu,
        // the view becomes GONE whenever menu visibility is turned off.
        if (hasMenu && getView() != null) {
            getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    class PackageChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored for every endpoint except one whose url contains the apk game
            // index path, and also when the intent is null.
            if (intent == null || TextUtils.isEmpty(url) || !url.contains("app/apkgame/index")) {
                return;
            }
            // The filter lets through only the added and remove actions, so the else branch
            // handles removal.
            if ("com_brilazo_youlaohu_package_added".equals(intent.getAction())) {
                if (GameListAdapter.class.isInstance(dataAdapter)) {
                    ((GameListAdapter) dataAdapter).markInstalling(intent.getStringExtra("packageName"));
                }
            } else {
                if (GameListAdapter.class.isInstance(dataAdapter)) {
                    ((GameListAdapter) dataAdapter).markUninstalling(intent.getStringExtra("packageName"));
                }
            }
        }
    }
}
