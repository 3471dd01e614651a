/*
 * Lists gift records with their redemption codes, grouped by game, as a paged pull-to-refresh list
 * built on BaseRefreshListFragment. The expired flag passed to newInstance is stored in the
 * arguments and read back in onCreate. It then shapes the request, which gets an extra expired=1
 * parameter, the GiftSectionAdapter, and the empty view, which drops its action button.
 * parseResponse turns the server JSON into GiftPageData groups, each holding one game's GiftItems,
 * with that game's name, logo URL and link copied onto every item.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.adapter.GiftSectionAdapter;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider.ColorDivider;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider.MarginDecoration;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.model.gift.GiftItem;
import com.brilazo.youlaohu.h5gamebox.model.gift.GiftPageData;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PageResult;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGiftListFragment extends BaseRefreshListFragment<GiftPageData> {
    private final String tag = "MyGiftListFragment";

    public static MyGiftListFragment newInstance(boolean expired) {
        Bundle args = new Bundle();
        args.putBoolean("expired", expired);
        MyGiftListFragment f = new MyGiftListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected RequestParams buildRequestParams() {
        RequestParams params = new RequestParams();
        // Pull to refresh asks for page 1; otherwise the next page is requested. After page 2 has
        // loaded, loading more asks for page 3. dataLoader exists here because requests are only
        // built after onViewCreated creates it.
        int page = dataLoader.isRefreshing() ? 1 : currentPage + 1;
        params.put("page", page);
        if (expired) {
            params.put("expired", 1);
        }
        return params;
    }

    /**
     * Stays false unless onCreate finds an expired argument.
     */
    private boolean expired = false;

    @Override
    public PagedListAdapter createAdapter(Activity context, RecyclerView recyclerView, View emptyView, View errorView) {
        // expired is passed in when the adapter is built, so it is fixed for this adapter.
        dataAdapter = new GiftSectionAdapter(context, recyclerView, emptyView, errorView, false, expired);
        return dataAdapter;
    }

    @Override
    protected PageResult<GiftPageData> parseResponse(String result) throws JSONException {
        PageResult<GiftPageData> pageResult = new PageResult<GiftPageData>();

        JSONObject root = new JSONObject(result);

        // status decides success; the data object is read only on success, and any missing key
        // throws a JSONException to the loader.
        pageResult.setSuccess(root.getBoolean("status"));
        pageResult.setPageSize(root.getInt("code"));
        pageResult.setMessage(root.getString("msg"));
        if (pageResult.isSuccess()) {
            JSONObject data = root.getJSONObject("data");
            pageResult.setCurrentPage(data.getInt("currentPage"));
            pageResult.setTotalPages(data.getInt("totalPage"));
            // img_prefix is prepended to every game logo in this page.
            String global_prefix = data.getString("img_prefix");
            // A null list leaves the result's items unset.
            if (!data.isNull("list")) {
                JSONArray jsonArray = data.getJSONArray("list");
                List<GiftPageData> gifts = new ArrayList<GiftPageData>();
                GiftPageData p;
                // Holds the previous entry's game_id. An entry whose game_id matches the entry
                // just before it is skipped whole, gifts included. For ids A, A, B this yields two
                // groups, from the first and third entries.
                String gameId_pre = "";
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject j = jsonArray.optJSONObject(i);
                    String gameId = j.getString("game_id");
                    if (!gameId_pre.equals(gameId)) {
                        gameId_pre = gameId;
                        String gameName = j.getString("gameName");
                        String logoUrl = global_prefix + j.getString("logo");
                        String gameUrl = j.getString("game_url");

                        p = new GiftPageData();
                        List<GiftItem> items = new ArrayList<GiftItem>();
                        GiftItem item;
                        JSONArray list = j.getJSONArray("list");
                        // Each gift gets its own fields plus the game's name, logo URL and link
                        // copied from the enclosing entry.
                        for (int k = 0; k < list.length(); k++) {
                            JSONObject g = list.optJSONObject(k);
                            item = new GiftItem();
                            item.setGameName(gameName);
                            item.setLogo(logoUrl);
                            item.setUrl(gameUrl);
                            item.setId(g.getString("id"));
                            item.setTitle(g.getString("giftName"));
                            // 礼包兑换码
                            item.setCode(g.getString("code"));
                            item.setContent(g.getString("content"));
                            if (!g.isNull("oid")) {
                            }
                            items.add(item);
                        }
                        p.setItems(items);
                        gifts.add(p);
                    }
                }
                pageResult.setItems(gifts);
            }
        }
        return pageResult;

    }

    @Override
    public void bindRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.addItemDecoration(new MarginDecoration());
            recyclerView.addItemDecoration(new ColorDivider(activity));
        }
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.giftRecordUrl;
    }

    @Override
    public void onBindEmptyView(View emptyView) {
        if (emptyView != null) {
            ImageView imageView = (ImageView) emptyView.findViewById(R.id.image);
            // Always shows the coupon icon; emptyIconRes is not used here.
            imageView.setImageResource(R.mipmap.empty_data_coupon);
            TextView textView = (TextView) emptyView.findViewById(R.id.tv_empty_view);
            // onCreate always sets emptyMessage from a resource, so the no-gifts fallback applies
            // only when that resource is empty.
            if (TextUtils.isEmpty(emptyMessage)) {
                textView.setText(R.string.you_have_no_gifts);
            } else {
                textView.setText(emptyMessage);
            }
            Button button = (Button) emptyView.findViewById(R.id.button);
            button.setVisibility(View.VISIBLE);
            button.setText(R.string.empty_btn_txt);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button sends the user to a main tab of the app.
                    AppUtils.openMainTab3(activity);
                }
            });
            // Set last, so for expired lists it overrides the text chosen above and hides the
            // button.
            if (expired) {
                textView.setText(R.string.empty_list_data);
                button.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, the default gift record URL is used and expired stays false.
        if (args == null) {
            url = ApiUrls.giftRecordUrl;
        } else {
            url = args.getString("url", ApiUrls.giftRecordUrl);
            expired = args.getBoolean("expired", false);
        }
        // Runs after super.onCreate, so it replaces any empty_msg argument the base class read.
        emptyMessage = activity.getResources().getString(R.string.empty_my_gift);
    }
}
