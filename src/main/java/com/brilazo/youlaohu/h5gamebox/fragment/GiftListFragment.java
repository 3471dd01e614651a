/*
 * Shows a paged list of gifts grouped by game, loaded by HTTP POST through ListDataHelper.
 * onCreate reads the url and type arguments; onViewCreated creates the loader, whose
 * JsonHttpLoader builds each request with buildParams and turns each response into pages with
 * parseGifts, then registers with RequestManager and starts the first load. onDataLoaded records
 * the server's current page, which buildParams uses to ask for the next one. Gifts received
 * through onResult are appended to the adapter created in createAdapter.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.model.gift.GiftItem;
import com.brilazo.youlaohu.h5gamebox.model.gift.GiftPageData;
import com.brilazo.youlaohu.h5gamebox.adapter.GiftSectionAdapter;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider.MarginDecoration;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.request.RequestManager;
import com.brilazo.youlaohu.h5gamebox.request.ResultListener;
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

public class GiftListFragment extends BaseFragment implements ResultListener, ListDataCallback<GiftPageData> {


    /**
     * Kept so onResult can append received gifts straight into the list.
     */
    private GiftSectionAdapter adapter;
    private String url;
    private ListDataHelper<GiftPageData> loader;
    private LinearLayoutManager layoutManager;
    private final String TAG = "GiftListFragment";
    /**
     * 0 means no type parameter is sent; GiftPagerFragment passes 1.
     */
    private int type = 0;
    /**
     * Last page number reported by the server; it starts at 0, so the first load-more request asks
     * for page 1.
     */
    private int currentPage = 0;

    public static Fragment newInstance(String url, int type) {
        Fragment fragment = new GiftListFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public PagedListAdapter<GiftPageData> createAdapter(Activity activity, RecyclerView recyclerView, View header, View footer) {

        adapter = new GiftSectionAdapter(activity, recyclerView, header, footer);
        return adapter;
    }

    /**
     * Reads the top-level status, code and msg. On success it reads the paging fields and image
     * prefix, then turns each game entry into one GiftPageData holding one GiftItem per
     * relative_gift entry, each stamped with that game's name, id, url and logo. Any required key
     * that is missing throws JSONException, because getX methods are used.
     */
    public PageResult<GiftPageData> parseGifts(String response) throws JSONException {

        PageResult<GiftPageData> result = new PageResult<GiftPageData>();
        JSONObject json = new JSONObject(response);
        result.setSuccess(json.getBoolean("status"));
        result.setPageSize(json.getInt("code"));
        result.setMessage(json.getString("msg"));

        // On failure only status, code and message are set, and items stay unset.
        if (result.isSuccess()) {
            JSONObject data = json.getJSONObject("data");
            result.setCurrentPage(data.getInt("currentPage"));
            result.setTotalPages(data.getInt("totalPage"));
            String imgPrefix = data.getString("img_prefix");
            // A null or absent list also leaves items unset.
            if (!data.isNull("list")) {
                JSONArray array = data.getJSONArray("list");
                List<GiftPageData> items = new ArrayList<GiftPageData>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    JSONArray gifts = object.getJSONArray("relative_gift");
                    String gid = object.getString("gid");
                    String gameName = object.getString("gameName");
                    String url = object.getString("game_url");
                    // The prefix is joined by plain concatenation: img_prefix "img/" and logo
                    // "a.png" give "img/a.png".
                    String logo = imgPrefix + object.getString("logo");

                    // games without gifts are skipped
                    if (gifts != null && gifts.length() > 0) {

                        // One GiftPageData per game that has gifts.
                        List<GiftItem> giftItemList = new ArrayList<GiftItem>();
                        GiftPageData pageData = new GiftPageData();
                        for (int j = 0; j < gifts.length(); j++) {
                            JSONObject gift = gifts.optJSONObject(j);
                            // Item fields read from the gift JSON come first; the game fields set
                            // next override anything fromJson gave for them.
                            GiftItem item = GiftItem.fromJson(imgPrefix, gift);
                            item.setGameName(gameName);
                            item.setGameId(gid);
                            item.setUrl(url);
                            item.setLogo(logo);

                            if (!object.isNull("game_url")) {
                                item.setUrl(object.getString("game_url"));
                            }

                            if (!object.isNull("gid")) {
                                item.setGameId(object.getString("gid"));
                            }

                            if (!object.isNull("oid")) {
                            }
                            giftItemList.add(item);
                        }

                        pageData.setItems(giftItemList);
                        items.add(pageData);
                    }
                }

                // Can be an empty list when every game lacks gifts.
                result.setItems(items);
            }
        }
        return result;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void bindRefreshLayout(SwipeRefreshLayout refreshLayout) {

    }

    @Override
    public void bindRecyclerView(RecyclerView recyclerView) {

        if (recyclerView != null) {
            // A cache size of 0 makes every row that scrolls back into view go through the
            // adapter's bind again.
            recyclerView.setItemViewCacheSize(0);
            recyclerView.setItemViewCacheSize(0);
            recyclerView.addItemDecoration(new MarginDecoration());
        }
    }

    @Override
    public void onResult(GiftItem giftItem) {

        // Only gifts that carry a code are added; others are ignored.
        if (giftItem != null && !TextUtils.isEmpty(giftItem.getCode())) {
            adapter.addGift(giftItem);
            if (isVisible() && isResumed()) {
                GiftReceivedDialog.show(getChildFragmentManager(), giftItem);
            }
        }
    }

    @Override
    public void onDataLoaded(PageResult<GiftPageData> result, boolean refresh) {
        if (result != null) {
            // A null result leaves currentPage unchanged, so the next load-more asks for the same
            // page again.
            this.currentPage = result.getCurrentPage();
        }
    }

    public RequestParams buildParams() {
        RequestParams params = new RequestParams();
        // A refresh always asks for page 1; otherwise, after the server reports page 2, the next
        // request asks for page 3.
        params.put("page", loader.isRefreshing() ? 1 : currentPage + 1);
        if (this.type != 0) {
            params.put("type", type);
        }
        return params;
    }

    @Override
    public void onLoadStart(String method) {

    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        layoutManager = new LinearLayoutManager(activity);
        return layoutManager;
    }

    @Override
    public void onLoadError(String method) {

    }

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public View getFooterView() {
        return null;
    }

    @Override
    public void onRefreshStart() {

    }

    @Override
    public void onBindEmptyView(View view) {
        if (view != null) {
            TextView tvEmpty = (TextView) view.findViewById(R.id.tv_empty_view);
            // The record url gets the personal "you have no gifts" message; any other url gets the
            // general one.
            tvEmpty.setText(url.contains("app/record/gift") ? R.string.you_have_no_gifts : R.string.have_no_gifts);
        }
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
        Bundle bundle = getArguments();
        // Without arguments the record url is used and type stays 0.
        if (bundle == null)
            url = ApiUrls.giftRecordUrl;
        else {
            // The default applies when the key is missing from the arguments.
            url = bundle.getString("url", ApiUrls.giftRecordUrl);
            type = bundle.getInt("type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout params on the XML root are not applied
        // against the container.
        return inflater.inflate(R.layout.base_refresh_list_layout, null);
    }

    @Override
    public void onDataEmpty(View view) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestManager.getInstance(activity).removeListener(this);
    }

    @Override
    public void onErrorEmpty(View view) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loader is created here, after onCreate has set url and type; buildParams reads
        // loader, so requests can only be built from this point on.
        loader = new ListDataHelper<GiftPageData>(activity, this);
        // createRequest runs for every load, so the page number and parameters are worked out at
        // request time, not when the loader is bound.
        loader.bind(view, null, new JsonHttpLoader(activity) {
            @Override
            public Request createRequest(boolean isRefreshing) {
                // The local name shadows the field; getUrl returns the field set in onCreate.
                String url = getUrl();
                RequestParams params = buildParams();
                PostRequest request = new PostRequest(url, params);
                return request;
            }

            @Override
            public PageResult parseResponse(String response) throws JSONException {
                return parseGifts(response);
            }
        });

        // Removed again in onDestroy.
        RequestManager.getInstance(activity).addListener(this);
        // Starts the first load once the loader is bound to the view.
        loader.loadData();
    }
}
