/*
 * Shows a three-column grid of game categories fetched by one POST request with no parameters.
 * onViewCreated creates a ListDataHelper with this fragment as its callback. It binds the helper
 * to the view with a JsonHttpLoader whose createRequest and parseResponse hand back to
 * getRequestUrl, createParams and parseResponse here, then starts the load. createAdapter and
 * createLayoutManager build the list parts and keep them in fields. Most other callbacks are
 * empty; onBindEmptyView only sets a text.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.model.GameBrief;
import com.brilazo.youlaohu.h5gamebox.adapter.CategoryAdapter;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.ListDataCallback;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.ListDataHelper;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PageResult;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.JsonHttpLoader;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.PostRequest;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends BaseFragment implements ListDataCallback<GameBrief> {
    private final String tag = "CategoryFragment";
    private ListDataHelper<GameBrief> pageLoader;
    private LinearLayoutManager layoutManager;
    private PagedListAdapter<GameBrief> adapter;

    /**
     * Turns the JSON reply into a PageResult. status, code and msg are read and copied even on
     * failure, and items are filled only when status is true. getBoolean, getInt and getString
     * throw JSONException for a missing key, so one absent required field fails the whole parse.
     */
    private PageResult<GameBrief> parseResponse(String response) throws JSONException {
        final PageResult<GameBrief> result = new PageResult<>();
        final JSONObject json = new JSONObject(response);
        result.setSuccess(json.getBoolean("status"));
        // The numeric "code" field is what ends up stored through setPageSize.
        result.setPageSize(json.getInt("code"));
        result.setMessage(json.getString("msg"));

        // If neither prefix key is present imgPrefix stays null, and Java string concatenation
        // then gives icon values that start with the text "null".
        String imgPrefix = null;
        if (result.isSuccess()) {
            final JSONObject data = json.getJSONObject("data");
            if (!data.isNull("img_prefix"))
                imgPrefix = data.getString("img_prefix");
            // "imageurl" takes precedence over "img_prefix" when both are present
            if (!data.isNull("imageurl"))
                imgPrefix = data.getString("imageurl");
            final JSONArray games = data.getJSONArray("list");
            final List<GameBrief> items = new ArrayList<>();
            JSONObject jo = null;
            GameBrief brief;
            // Each entry becomes one GameBrief in list order; an empty list gives a successful
            // result with zero items.
            for (int i = 0; i < games.length(); i++) {
                jo = games.optJSONObject(i);
                brief = new GameBrief();
                brief.setId(jo.getString("id"));
                String imgPath=jo.getString("logo");
                // Prefix and path are joined directly with no separator added: prefix "P/" and
                // logo "a.png" give "P/a.png".
                brief.setIcon(imgPrefix + imgPath);
                brief.setName(jo.getString("name"));
                // The url field carries a colour string here: color_value "ff6600" becomes
                // "#ff6600".
                brief.setUrl("#"+jo.getString("color_value"));
                items.add(brief);
            }
            result.setItems(items);
        }

        return result;
    }

    private String getRequestUrl() {
        return ApiUrls.categoryIndexUrl;
    }

    private RequestParams createParams() {
        RequestParams params = new RequestParams();
        return params;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The helper is tied to the created view, so each new view gets its own helper and its own
        // load.
        pageLoader = new ListDataHelper<>(activity, this);
        pageLoader.bind(view, null, new JsonHttpLoader(activity) {
            @Override
            public Request createRequest(boolean refresh) {
                String url = CategoryFragment.this.getRequestUrl();
                RequestParams params = CategoryFragment.this.createParams();
                return new PostRequest(url, params);
            }

            @Override
            public PageResult parseResponse(String response) throws JSONException {
                return CategoryFragment.this.parseResponse(response);
            }
        });
        // Starts the first load right after binding.
        pageLoader.loadData();
    }

    @Override
    public PagedListAdapter<GameBrief> createAdapter(Activity activity, RecyclerView recyclerView,
                                                     View headerView, View footerView) {
        adapter = new CategoryAdapter(activity, recyclerView, headerView, footerView);
        return adapter;
    }

    @Override
    public void bindRefreshLayout(SwipeRefreshLayout refreshLayout) {

    }

    @Override
    public void bindRecyclerView(RecyclerView recyclerView) {

    }

    @Override
    public void onDataLoaded(PageResult<GameBrief> result, boolean inRefreshing) {

    }

    @Override
    public void onLoadStart(String message) {

    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // Three columns with no span lookup, so every item takes exactly one cell.
        layoutManager = new GridLayoutManager(activity,3);
        return layoutManager;
    }

    @Override
    public void onLoadError(String message) {

    }

    @Override
    public View getFooterView() {
        return null;
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public void onRefreshStart() {

    }

    @Override
    public void onDataEmpty(View emptyView) {

    }

    @Override
    public void onBindErrorView(View errorView) {

    }

    @Override
    public void onErrorEmpty(View errorView) {

    }

    @Override
    public void onBindEmptyView(View emptyView) {
        // Guards against a null empty view, but once it is non-null it must contain a
        // tv_empty_view.
        if (emptyView != null) {
            TextView tvEmptyView = (TextView) emptyView.findViewById(R.id.tv_empty_view);
            tvEmptyView.setText("empty");
        }
    }

    @Override
    public void onBindLoadingView(View loadingView) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters declared on the layout's root are not
        // applied by the inflater.
        return inflater.inflate(R.layout.fragment_category_layout,null);
    }
}
