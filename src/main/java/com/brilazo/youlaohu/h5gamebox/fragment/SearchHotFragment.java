/*
 * Loads a list of hot search words and shows them below a "hot search" header. Tapping a word
 * passes it to the host's SearchListener. The fragment acts as its own ListDataCallback. In
 * onViewCreated it binds a ListDataHelper to the view with a JsonHttpLoader that posts to the
 * search URL and parses the reply through parseHotWords, then starts loading. The helper then asks
 * back for the adapter, the layout manager, the header and the decoration, and reports empty and
 * error states. The listener is captured in onAttach. If the host does not implement
 * SearchListener it stays null, and taps do nothing.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.activity.search.SearchListener;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ParallaxState;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider.ParallaxDivider;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.ListDataCallback;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.ListDataHelper;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PageResult;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.JsonHttpLoader;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.PostRequest;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.Request;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.holder.OnItemClickListener;
import com.brilazo.youlaohu.h5gamebox.holder.TextViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHotFragment extends BaseFragment implements ListDataCallback<String> {

    /**
     * Set in onCreate and used afterwards by every builder here: the helper, the loader, the
     * layout manager, the divider and the header.
     */
    private Activity activity3;
    SearchListener searchListener;
    private final String title = "搜索热词";
    private ListDataHelper<String> helper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is only set when the attached context implements SearchListener.
        if (SearchListener.class.isInstance(context)) {
            searchListener = (SearchListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity3 = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes from XML are not turned into
        // layout params.
        View v = inflater.inflate(R.layout.fragment_search_common, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new helper is made each time a view is created, so it always works on the current
        // view.
        helper = new ListDataHelper<String>(activity3, this);
        helper.bind(view, null, new JsonHttpLoader(activity3) {

            @Override
            public Request createRequest(boolean isLoadMore) {
                String url = getHotWordsUrl();
                PostRequest request = new PostRequest(url);

                return request;
            }

            @Override
            public PageResult parseResponse(String rsp) throws JSONException {
                return parseHotWords(rsp);
            }
        });
        // Loading starts right after binding, with no wait for user input.
        helper.loadData();
    }

    private PageResult<String> parseHotWords(String string) throws JSONException {
        PageResult<String> pageResult = new PageResult<String>();

        JSONObject jsonObject = new JSONObject(string);
        // status decides success, code is stored as the page size and msg as the message. The
        // words are read only on success, from data.words, and a missing key throws JSONException.
        pageResult.setSuccess(jsonObject.getBoolean("status"));
        pageResult.setPageSize(jsonObject.getInt("code"));
        pageResult.setMessage(jsonObject.getString("msg"));
        if (pageResult.isSuccess()) {

            JSONArray dataJsonObject = jsonObject.getJSONObject("data").getJSONArray("words");
            List<String> data = new ArrayList<String>(dataJsonObject.length());
            for (int i = 0; i < dataJsonObject.length(); ++i) {
                // optString turns each array entry into text, so a numeric entry is kept as its
                // string form.
                String wods = dataJsonObject.optString(i);
                data.add(wods);
            }
            pageResult.setItems(data);
        }

        return pageResult;
    }

    @Override
    public PagedListAdapter<String> createAdapter(Activity activity, RecyclerView recyclerView, View footer, View header) {
        // A new row adapter is built each time the helper asks for one.
        return new SearchSuggestAdapter(activity, recyclerView, footer, header);
    }

    /**
     * Shows one text row per hot word and passes the tapped word to the search listener.
     */
    class SearchSuggestAdapter extends PagedListAdapter<String> {

        public SearchSuggestAdapter(Activity activity, RecyclerView recyclerView, View header, View footer) {
            super(activity, recyclerView, header, footer);
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup viewGroup, ParallaxState parallaxState, int viewType) {
            // The row is inflated without a parent and may have no layout params. It then gets
            // full width and wrap-content height, so the row spans the list.
            View view = inflater.inflate(R.layout.search_suggest_layout, null);
            if (null == view.getLayoutParams()) {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            RecyclerView.ViewHolder viewHolder = new TextViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, ParallaxState parallaxState, int position) {
            super.onBindContentViewHolder(viewHolder, parallaxState, position);
            final TextViewHolder holder = (TextViewHolder) viewHolder;
            // The keyword is read without getContentPosition, while the click handler below adjusts
            // its position with getContentPosition. Both must point at the same item when a header
            // row is present.
            final String keyword = items.get(position);
            holder.getTextView().setText(keyword);
            holder.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The word is looked up again when the row is clicked instead of reusing the
                    // bound keyword. Nothing is searched if no listener was captured in onAttach.
                    String key = items.get(getContentPosition(position)).toString();
                    if (null != searchListener) {
                        searchListener.search(key);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(activity3);
    }

    @Override
    public void bindRefreshLayout(SwipeRefreshLayout refreshLayout) {

    }

    @Override
    public void bindRecyclerView(RecyclerView refreshView) {
        if (refreshView == null) {
            return;
        }
        // Draws a 1dp divider in the divider colour between rows.
        refreshView.addItemDecoration(new ParallaxDivider(AppUtils.dpToPx(activity3, 1), activity3.getResources().getColor(R.color.divider_color)));
    }

    @Override
    public View getHeaderView() {
        // The header is built in code: a single-line grey 16sp title with 16dp padding on every
        // side and a white background, so it stands out from the rows below.
        TextView textView = new TextView(activity3);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(Color.parseColor("#757575"));
        textView.setText(R.string.hotspot_search);
        textView.setSingleLine();
        int padding = AppUtils.dpToPx(activity3, 16);
        textView.setPadding(padding, padding, padding, padding);
        textView.setBackgroundColor(Color.WHITE);
        return textView;
    }

    @Override
    public View getFooterView() {
        return null;
    }

    private String getHotWordsUrl() {
        // Hot words are fetched from the search result URL; this helper is the only place that URL
        // is chosen.
        return ApiUrls.searchResultUrl;
    }


    /**
     * Loading, refresh, empty, error-bind and loaded callbacks do nothing here. The helper's own
     * views are shown as they are.
     */
    @Override
    public void onLoadStart(String text) {

    }

    @Override
    public void onRefreshStart() {

    }

    @Override
    public void onErrorEmpty(View view) {
    }

    @Override
    public void onDataEmpty(View view) {
    }

    @Override
    public void onLoadError(String error) {
        // On a load error, the helper's error view becomes a plain prompt to type a keyword, with
        // its icon and reload button hidden. It does nothing if the helper has no error view.
        View view = helper.getErrorView();
        if (view != null) {
            TextView mTextView = (TextView) view.findViewById(R.id.tv_empty_view);
            mTextView.setText("输入关键词搜索");
            view.findViewById(R.id.iv_error_icon).setVisibility(View.GONE);
            view.findViewById(R.id.btn_reload).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDataLoaded(PageResult<String> result, boolean error) {
    }

    @Override
    public void onBindErrorView(View view) {

    }

    @Override
    public void onBindEmptyView(View view) {
        // The empty view gets the same prompt, but its image and button are found under different
        // ids than the error view's.
        if (view != null) {
            TextView mTextView = (TextView) view.findViewById(R.id.tv_empty_view);
            mTextView.setText("输入关键词搜索");
            view.findViewById(R.id.image).setVisibility(View.GONE);
            view.findViewById(R.id.button).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindLoadingView(View view) {

    }
}
