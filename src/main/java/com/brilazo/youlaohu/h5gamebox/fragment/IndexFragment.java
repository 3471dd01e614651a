/*
 * Loads and shows the home page list. A ListDataHelper, built in onViewCreated, posts to the index
 * URL with a page number and hands each JSON response to parseResponse. parseResponse turns the
 * response into an ordered list of sections (recent plays, large game entries, grid groups and
 * ads) and keeps the slide banner apart in an IndexResult. onDataLoaded then records the page for
 * the next request and passes the first non-empty slide section to the adapter. A local broadcast
 * receiver, registered in onCreate and removed in onDestroy, refreshes the list whenever a login
 * or logout is announced.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.model.GameLink;
import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.model.section.AdSection;
import com.brilazo.youlaohu.h5gamebox.model.section.GameLargeSection;
import com.brilazo.youlaohu.h5gamebox.model.section.GridNoStartSection;
import com.brilazo.youlaohu.h5gamebox.model.section.GridStartSection;
import com.brilazo.youlaohu.h5gamebox.model.section.RecentPlaySection;
import com.brilazo.youlaohu.h5gamebox.model.section.SlideSection;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.adapter.HomeListAdapter;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider.MarginDecoration;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.ListDataCallback;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.ListDataHelper;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PageResult;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;
import com.brilazo.youlaohu.h5gamebox.thirdparty.holder.ValueHolder;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.JsonHttpLoader;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.PostRequest;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragment extends VisibilityFragment implements ListDataCallback<ValueHolder> {

    private final String tag = "IndexFragment";
    private ListDataHelper<ValueHolder> refresher;
    private LinearLayoutManager layoutManager;
    private HomeListAdapter adapter;
    /**
     * Page the server last reported; it is 0 before any load, so the first non-refresh request
     * asks for page 1.
     */
    private int currentPage = 0;

    /**
     * First non-empty slide section received; once set it is never replaced, so later banners are
     * ignored.
     */
    private SlideSection slides;

    /**
     * Keeps the adapter so that onDataLoaded can hand it the slide section.
     */
    @Override
    public PagedListAdapter createAdapter(Activity activity, RecyclerView recyclerView, View emptyView, View errorView) {
        adapter = new HomeListAdapter(activity, recyclerView, emptyView, errorView);
        return adapter;
    }

    /**
     * Reads status, code and msg and, on success, the paging fields and the data object. Slides go
     * into the result's separate slide slot. Every other section goes into the items in this
     * order: recent plays first, then one or more sections for each entry of the required list
     * array, in array order. A missing list array, or a missing field on any entry that is used,
     * throws JSONException.
     */
    public PageResult<ValueHolder> parseResponse(String response) throws JSONException {
        IndexResult result = new IndexResult();
        JSONObject objectResp = new JSONObject(response);
        result.setSuccess(objectResp.getBoolean("status"));
        result.setPageSize(objectResp.getInt("code"));
        result.setMessage(objectResp.getString("msg"));
        if (result.isSuccess()) {
            JSONObject objectData = objectResp.getJSONObject("data");
            result.setTotalPages(objectData.getInt("totalPage"));
            result.setCurrentPage(objectData.getInt("currentPage"));
            List data = new ArrayList();
            // "imageurl" takes precedence over "img_prefix" when both are present
            String imagePrefix = null;
            if (!objectData.isNull("img_prefix")) {
                imagePrefix = objectData.getString("img_prefix");
            }
            if (!objectData.isNull("imageurl")) {
                imagePrefix = objectData.getString("imageurl");
            }
            // Each slide becomes a GameLink whose image URL is the prefix plus pic. An empty slide
            // array still yields a section with no items, which onDataLoaded then ignores.
            if (!objectData.isNull("slide")) {
                JSONArray dataArray = objectData.getJSONArray("slide");
                SlideSection section = new SlideSection();
                List<GameLink> slideLinkList = new ArrayList<>(dataArray.length());
                for (int j = 0; j < dataArray.length(); j++) {
                    JSONObject obj = dataArray.optJSONObject(j);
                    GameLink link = new GameLink();
                    link.setId(obj.getString("id"));
                    link.setUrl(imagePrefix + obj.getString("pic"));
                    link.setIcon(obj.getString("url"));
                    link.setName(obj.getString("app_showtype"));
                    slideLinkList.add(link);
                }
                section.setItems(slideLinkList);
                result.setList(section);
            }


            // An absent, null or empty recent_play array adds nothing.
            if (!objectData.isNull("recent_play")) {
                JSONArray list = objectData.getJSONArray("recent_play");
                if (list.length() > 0) {
                    // few recent games are shown as large items, more as one grouped section
                    if (list.length() < 4) {
                        // With one to three entries, each becomes its own large section with the
                        // play-history caption as cover, a fixed play URL and preloaded set; only
                        // the first is selected.
                        for (int j = 0; j < list.length(); j++) {
                            JSONObject obj = list.optJSONObject(j);
                            GameInfo gameInfo = GameInfo.fromJson(imagePrefix, obj);
                            gameInfo.setPlayUrl("9999");
                            gameInfo.setCover(activity.getResources().getString(R.string.play_history));
                            gameInfo.setPreloaded(true);
                            GameLargeSection section = new GameLargeSection();
                            section.setGame(gameInfo);
                            if (j == 0)
                                section.setSelected(true);
                            data.add(section);
                        }
                    } else {
                        // With four or more entries, for example five, all become one play-history
                        // section of five games, without the cover, play URL or preload settings
                        // of the large form.
                        RecentPlaySection section = new RecentPlaySection();
                        List<GameInfo> gameList = new ArrayList<>(list.length());
                        for (int j = 0; j < list.length(); j++) {
                            JSONObject obj = list.optJSONObject(j);
                            gameList.add(GameInfo.fromJson(imagePrefix, obj));
                        }
                        section.setTitle(activity.getResources().getString(R.string.play_history));
                        section.setGames(gameList);
                        data.add(section);
                    }

                }
            }


            // Each entry of list is a group: its showtype picks the section form, its type decides
            // acceleration, and its id and name become every game's play URL and cover. Show types
            // other than 1, 2, 3 and 6 are skipped.
            JSONArray dataArray = objectData.getJSONArray("list");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject obj = dataArray.optJSONObject(i);
                String showType = obj.getString("showtype");
                // Only a type of exactly 2 marks the group's games as accelerated.
                boolean accelerated = "2".equals(obj.getString("type"));

                // Show type 3 spreads the group into one large section per game, so a group of
                // three games adds three sections, with the first one selected.
                if ("3".equals(showType)) {
                    JSONArray subArray = obj.getJSONArray("data");
                    for (int j = 0; j < subArray.length(); j++) {
                        JSONObject o = subArray.optJSONObject(j);
                        GameInfo gameInfo = GameInfo.fromJson(imagePrefix, o);
                        gameInfo.setAccelerated(accelerated);
                        gameInfo.setPlayUrl(obj.getString("id"));
                        gameInfo.setCover(obj.getString("name"));

                        GameLargeSection section = new GameLargeSection();
                        section.setGame(gameInfo);
                        if (j == 0)
                            section.setSelected(true);
                        data.add(section);
                    }
                } else if ("2".equals(showType)) {
                    JSONArray subArray = obj.getJSONArray("data");
                    GridStartSection section = new GridStartSection();
                    List<GameInfo> gameList = new ArrayList<>(subArray.length());
                    for (int j = 0; j < subArray.length(); j++) {
                        JSONObject o = subArray.optJSONObject(j);
                        GameInfo gameInfo = GameInfo.fromJson(imagePrefix, o);
                        gameInfo.setAccelerated(accelerated);
                        gameInfo.setPlayUrl(obj.getString("id"));
                        gameInfo.setCover(obj.getString("name"));
                        section.setTitle(gameInfo.getCover());
                        gameList.add(gameInfo);
                    }
                    section.setGames(gameList);
                    if (gameList.size() > 0) {
                        data.add(section);
                    }
                } else if ("1".equals(showType)) {
                    JSONArray subArray = obj.getJSONArray("data");
                    GridNoStartSection section = new GridNoStartSection();
                    List<GameInfo> gameList = new ArrayList<>(subArray.length());
                    for (int j = 0; j < subArray.length(); j++) {
                        JSONObject o = subArray.optJSONObject(j);
                        GameInfo g = GameInfo.fromJson(imagePrefix, o);
                        g.setAccelerated(accelerated);
                        g.setPlayUrl(obj.getString("id"));
                        g.setCover(obj.getString("name"));
                        section.setTitle(g.getCover());
                        gameList.add(g);
                    }
                    section.setGames(gameList);
                    if (gameList.size() > 0) {
                        data.add(section);
                    }
                } else if ("6".equals(showType)) {
                    AdSection adSection = new AdSection();
                    JSONArray adArray = obj.getJSONArray("data");
                    JSONObject adObject = adArray.optJSONObject(0);
                    // An ad group without an ad is dropped, as empty grid groups are.
                    if (adObject == null) {
                        continue;
                    }
                    GameLink gameLink = new GameLink();
                    gameLink.setId(adObject.getString("id"));
                    gameLink.setIcon(adObject.getString("url"));
                    gameLink.setName(adObject.getString("app_showtype"));
                    gameLink.setUrl(imagePrefix + adObject.getString("pic"));
                    adSection.setGameLink(gameLink);
                    data.add(adSection);
                }

            }
            result.setItems(data);
        }
        return result;
    }

    /**
     * Every page, first or later, is posted to the same index URL; only the page parameter
     * changes.
     */
    public String getRequestUrl() {
        return ApiUrls.indexUrl;
    }

    /**
     * PageResult that also carries the slide section, which is kept out of the item list so the
     * adapter receives it separately.
     */
    public static class IndexResult<Bean> extends PageResult {
        private SlideSection list;

        public SlideSection getList() {
            return list;
        }

        public void setList(SlideSection list) {
            this.list = list;
        }
    }

    @Override
    public void bindRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
    }

    @Override
    public void bindRecyclerView(RecyclerView recyclerView) {
        // Setup is skipped when no RecyclerView is passed in. A cache size of 0 sends off-screen
        // rows to the recycled pool instead of keeping them for direct reuse.
        if (recyclerView != null) {
            recyclerView.setItemViewCacheSize(0);
            final MarginDecoration itemDecoration = new MarginDecoration();
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    /**
     * Takes the page number from every result, whether cached or not. The cast relies on results
     * being built by parseResponse above, which always creates an IndexResult.
     */
    @Override
    public void onDataLoaded(PageResult result, boolean fromCache) {
        currentPage = result.getCurrentPage();
        SlideSection slideSection = ((IndexResult) result).getList();
        // the slide header is handed to the adapter only once
        if (slideSection != null && slideSection.getItems().size() > 0 && slides == null) {
            if (slideSection != null) {
                slides = slideSection;
                // The slide section is passed to the adapter once. A null or empty slide section,
                // or any section after the first, leaves the header as it is.
                adapter.setHomeData(slides);
            }
        } else if ((slideSection != null && slideSection.getItems().size() == 0)) {
        }


    }

    /**
     * A refresh always asks for page 1; otherwise the request asks for the page after the last
     * reported one, for example page 3 after page 2.
     */
    public RequestParams buildRequestParams() {
        RequestParams params = new RequestParams();
        params.put("page", refresher.isRefreshing() ? 1 : currentPage + 1);
        return params;
    }

    @Override
    public void onLoadStart(String msgLoading) {

    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        layoutManager = new LinearLayoutManager(activity);
        return layoutManager;
    }

    @Override
    public void onLoadError(String msgError) {

    }

    @Override
    public View getFooterView() {
        return null;
    }

    /**
     * The header is inflated with no parent each time this is called.
     */
    @Override
    public View getHeaderView() {
        return LayoutInflater.from(activity).inflate(R.layout.main_navigation_layout, null);
    }

    @Override
    public void onRefreshStart() {

    }


    @Override
    public void onBindEmptyView(View view) {

    }

    @Override
    public void onBindErrorView(View view) {

    }

    @Override
    public void onBindLoadingView(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The receiver is registered through LocalBroadcastManager, so only broadcasts sent within
        // this app process reach it. It listens for the login-success and logout actions.
        accountReceiver = new AccountReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AccountManager.loginSuccessAction);
        filter.addAction(AccountManager.loginOutAction);
        LocalBroadcastManager.getInstance(activity).registerReceiver(accountReceiver, filter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; onViewCreated later binds the list helper to this view.
        View view = inflater.inflate(R.layout.base_refresh_list_layout, null);
        return view;
    }

    @Override
    public void onDataEmpty(View view) {
    }

    /**
     * Created and registered in onCreate, and unregistered in onDestroy.
     */
    private AccountReceiver accountReceiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate, so the receiver does not
        // outlive the fragment.
        if (accountReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(accountReceiver);
        }
    }

    @Override
    public void onErrorEmpty(View view) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The helper is created only here, after the view exists, with this fragment as its
        // callback. buildRequestParams and the account receiver both use refresher, so they depend
        // on this having run.
        refresher = new ListDataHelper<>(activity, this);
        refresher.bind(view, null, new JsonHttpLoader(activity) {
            @Override
            public Request createRequest(boolean reload) {
                String url = IndexFragment.this.getRequestUrl();
                RequestParams params = IndexFragment.this.buildRequestParams();
                return new PostRequest(url, params);
            }

            @Override
            public PageResult parseResponse(String response) throws JSONException {
                return IndexFragment.this.parseResponse(response);
            }
        });
        // Starts the first load as soon as the view is bound.
        refresher.loadData();

    }

    /**
     * The parent class hides the view whenever the menu is hidden and shows it again when the menu
     * is visible.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    // reloads the list whenever the user logs in or out
    class AccountReceiver extends BroadcastReceiver {

        /**
         * Both actions trigger the same refresh, which restarts from page 1; other actions and a
         * null intent are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                String action = intent.getAction();

                if (AccountManager.loginSuccessAction.equals(action)) {
                    refresher.onRefresh();
                } else if (AccountManager.loginOutAction.equals(action)) {
                    refresher.onRefresh();
                }
            }
        }
    }
}
