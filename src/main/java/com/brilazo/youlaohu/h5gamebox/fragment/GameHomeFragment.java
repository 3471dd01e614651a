/*
 * Feeds a paged game list from two endpoints: the first load and every refresh go to the index
 * URL, and later loads go to the new-games URL. getRequestUrl chooses the URL and stores it in
 * currentType, which buildRequestParams then reads, so for each request the URL must be chosen
 * before the parameters are built. Page numbers are kept apart: the inherited currentPage for the
 * index and currentPage2 for the new-games list, which onRefreshStart resets. parseResponse turns
 * the optional hot, recommend and new arrays into up to three titled grid sections, in that order.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.model.section.GridNoStartSection;
import com.brilazo.youlaohu.h5gamebox.model.section.GridStartSection;
import com.brilazo.youlaohu.h5gamebox.adapter.GameGridAdapter2;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ParallaxState;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider.MarginDecoration;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PageResult;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;
import com.brilazo.youlaohu.h5gamebox.thirdparty.holder.ValueHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameHomeFragment extends BaseRefreshListFragment<ValueHolder<List<GameInfo>>> {
    /**
     * Index URL, set in onCreate; used for the first load and for refreshes, and compared with a
     * result's key in onDataLoaded.
     */
    String defaultType;
    /**
     * New-games URL, set in onCreate; used for paging once the list has content.
     */
    String gameType;
    /**
     * URL chosen by the latest getRequestUrl call; it is null until that first call, so
     * buildRequestParams depends on getRequestUrl having run.
     */
    String currentType;

    /**
     * Last page of the new-games list reported by the server; 0 means none is loaded yet, so the
     * next request asks for page 1.
     */
    int currentPage2 = 0;

    /**
     * Only new-games requests carry a page number: with currentPage2 at 2, the request asks for
     * page 3. Index requests return null parameters.
     */
    @Override
    protected RequestParams buildRequestParams() {
        RequestParams params = null;
        if(currentType.equals(gameType)) {
            params = new RequestParams();
            params.put("page", currentPage2 + 1);
        }
        return params;
    }

    @Override
    public PagedListAdapter createAdapter(Activity activity, RecyclerView recyclerView, View emptyView, View errorView) {
        dataAdapter = new GameGridAdapter2(activity, recyclerView, emptyView, errorView);
        return dataAdapter;
    }

    /**
     * Reads status, code and msg at the top level and, on success, the paging fields and game
     * arrays under data. Each present array of hot, recommend or new becomes one section whose
     * games all get the same icon and URL prefixes and are marked accelerated. A missing or null
     * key just leaves that section out. A missing sgame_prefix, or a game without id, name, icon
     * or dirname, throws JSONException.
     */
    @Override
    protected PageResult<ValueHolder<List<GameInfo>>> parseResponse(String response) throws JSONException {
        PageResult result = new PageResult();
        JSONObject objectResp = new JSONObject(response);
        result.setSuccess(objectResp.getBoolean("status"));
        result.setPageSize(objectResp.getInt("code"));
        result.setMessage(objectResp.getString("msg"));
        if (result.isSuccess()) {
            List<ValueHolder<List<GameInfo>>> data = new ArrayList<>();
            JSONObject objectData = objectResp.getJSONObject("data");
            result.setCurrentPage(objectData.getInt("currentPage"));
            result.setTotalPages(objectData.getInt("totalPage"));
            // When both img_prefix and imageurl are present, imageurl wins because it is read
            // second. With neither, the prefix stays null and string concatenation puts the text
            // null before each icon path.
            String imagePrefix = null;
            if (!objectData.isNull("img_prefix")) {
                imagePrefix = objectData.getString("img_prefix");
            }
            if (!objectData.isNull("imageurl")) {
                imagePrefix = objectData.getString("imageurl");
            }
            String sgamePrefix = objectData.getString("sgame_prefix");

            if (!objectData.isNull("hot")) {
                GridNoStartSection section = new GridNoStartSection();
                section.setTitle(activity.getResources().getString(R.string.hot_mini_game));
                JSONArray dataArray = objectData.getJSONArray("hot");
                List<GameInfo> gameList = new ArrayList<>();
                for (int i = 0, len = dataArray.length(); i < len; i++) {
                    JSONObject obj = dataArray.optJSONObject(i);
                    GameInfo gameInfo = new GameInfo();
                    gameInfo.setId(obj.getString("id"));
                    gameInfo.setName(obj.getString("name"));
                    gameInfo.setIconUrl(imagePrefix + obj.getString("icon"));
                    // The game URL is the shared prefix, then the game's dirname, then a trailing
                    // slash: prefix g/ with dirname abc gives g/abc/.
                    gameInfo.setUrl(sgamePrefix + obj.getString("dirname") + "/");
                    gameInfo.setAccelerated(true);
                    gameList.add(gameInfo);
                }
                section.setGames(gameList);
                data.add(section);
            }

            if (!objectData.isNull("recommend")) {
                // Recommended games use the start-style grid section, unlike the hot and new
                // games.
                GridStartSection section = new GridStartSection();
                section.setTitle(activity.getResources().getString(R.string.recommend_mini_game));
                JSONArray dataArray = objectData.getJSONArray("recommend");
                List<GameInfo> gameList = new ArrayList<>();
                for (int i = 0, len = dataArray.length(); i < len; i++) {
                    JSONObject obj = dataArray.optJSONObject(i);
                    GameInfo gameInfo = new GameInfo();
                    gameInfo.setId(obj.getString("id"));
                    gameInfo.setName(obj.getString("name"));
                    gameInfo.setIconUrl(imagePrefix + obj.getString("icon"));
                    gameInfo.setUrl(sgamePrefix + obj.getString("dirname") + "/");
                    gameInfo.setAccelerated(true);
                    gameList.add(gameInfo);
                }
                section.setGames(gameList);
                data.add(section);
            }

            if (!objectData.isNull("new")) {
                GridNoStartSection section = new GridNoStartSection();
                section.setTitle(activity.getResources().getString(R.string.new_mini_game));
                JSONArray dataArray = objectData.getJSONArray("new");
                List<GameInfo> gameList = new ArrayList<>();
                for (int i = 0, len = dataArray.length(); i < len; i++) {
                    JSONObject obj = dataArray.optJSONObject(i);
                    GameInfo gameInfo = new GameInfo();
                    gameInfo.setId(obj.getString("id"));
                    gameInfo.setName(obj.getString("name"));
                    gameInfo.setIconUrl(imagePrefix + obj.getString("icon"));
                    gameInfo.setUrl(sgamePrefix + obj.getString("dirname") + "/");
                    gameInfo.setAccelerated(true);
                    gameList.add(gameInfo);
                }
                section.setGames(gameList);
                data.add(section);
            }

            result.setItems(data);
        }
        return result;
    }

    @Override
    public void bindRecyclerView(RecyclerView recyclerView) {
        // A cache size of 0 keeps no off-screen rows for direct reuse, so they pass through the
        // shared recycled pool instead.
        recyclerView.setItemViewCacheSize(0);
        final MarginDecoration itemDecoration = new MarginDecoration();
        recyclerView.addItemDecoration(itemDecoration);
    }


    /**
     * Stores the reported page in the counter of the list it came from. A result whose key equals
     * the index URL updates the inherited currentPage, and any other result updates currentPage2.
     * Failed results change neither counter.
     */
    @Override
    public void onDataLoaded(PageResult result, boolean fromCache) {
        super.onDataLoaded(result, fromCache);
        if (result.isSuccess()) {
            if (defaultType.equals(result.getKey())) {
                currentPage = result.getCurrentPage();
            } else {
                currentPage2 = result.getCurrentPage();
            }
        }
    }

    @Override
    protected String getRequestUrl() {
        // the index is loaded first; once the list has items, further pages come from the new-games list
        if (!dataLoader.isRefreshing() && dataAdapter != null && dataAdapter.getContentCount((ParallaxState) null) != 0) {
            // Records this choice so that buildRequestParams adds a page number to this request.
            currentType = gameType;
        } else {
            currentType = defaultType;
        }
        return currentType;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        layoutManager = new LinearLayoutManager(activity);
        return layoutManager;
    }

    @Override
    public void onRefreshStart() {
        super.onRefreshStart();
        // Refreshing restarts the new-games list, so the next new-games request asks for page 1
        // again.
        currentPage2 = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both URLs are read here, so getRequestUrl and onDataLoaded rely on onCreate having run.
        defaultType = ApiUrls.smallGameIndexUrl;
        gameType = ApiUrls.smallGameNewUrl;
    }
}
