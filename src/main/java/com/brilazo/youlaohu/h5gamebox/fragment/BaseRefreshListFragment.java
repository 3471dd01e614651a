/*
 * Builds a paged pull-to-refresh list fragment that hands the list mechanics to ListDataHelper, so
 * subclasses only supply the request URL, the parameters and the response parser. In onViewCreated
 * a helper is bound to the view with a JsonHttpLoader that posts buildRequestParams() to
 * getRequestUrl() and forwards parsing to the subclass; loadData then starts the first fetch. The
 * fragment is passed to the helper as its ListDataCallback. Through that, onDataLoaded records the
 * page number that subclasses use for the next request, and onBindEmptyView fills the empty state
 * from values read from the arguments in onCreate. onDestroy unregisters the helper's observer.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider.ColorDivider;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider.MarginDecoration;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.ListDataCallback;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.ListDataHelper;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PageResult;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.JsonHttpLoader;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.PostRequest;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.Request;

import org.json.JSONException;

public abstract class BaseRefreshListFragment<T> extends BaseFragment implements ListDataCallback {
    protected ListDataHelper<T> dataLoader;
    protected PagedListAdapter<T> dataAdapter;
    /**
     * Page number of the last successful load. It starts at 0, so a subclass asking for
     * currentPage + 1 requests page 1 first.
     */
    protected int currentPage = 0;
    protected String url;
    /**
     * Text for the empty view, from the empty_msg argument; when null or empty, onBindEmptyView
     * falls back to a string resource.
     */
    protected String emptyMessage;
    protected LinearLayoutManager layoutManager;
    /**
     * Drawable for the empty view; 0 hides the image.
     */
    protected int emptyIconRes;

    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent. Subclasses can override createView to supply a different
        // layout.
        return inflater.inflate(R.layout.base_refresh_list_layout, null);
    }


    /**
     * Called each time the loader builds a request, so the parameters can reflect the current page
     * and refresh state.
     */
    protected abstract RequestParams buildRequestParams();

    /**
     * Turns the raw response body into a PageResult; a JSONException is thrown back to the loader.
     */
    protected abstract PageResult<T> parseResponse(String reponseStr) throws JSONException;

    @Override
    public void bindRefreshLayout(SwipeRefreshLayout refreshLayout) {

    }

    @Override
    public void bindRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.addItemDecoration(new MarginDecoration());
            recyclerView.addItemDecoration(new ColorDivider(activity));
        }
    }

    @Override
    public void onDataLoaded(PageResult result, boolean canRequestFirstPage) {
        // Only a successful result moves currentPage. After a failed load with currentPage 2, the
        // next request still asks for page 3.
        if (result != null && result.isSuccess()) {
            currentPage = result.getCurrentPage();
        }
    }

    protected abstract String getRequestUrl();

    @Override
    public void onLoadStart(String msg) {

    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // Keeps a typed LinearLayoutManager reference as well as returning it.
        layoutManager = new LinearLayoutManager(activity);
        return layoutManager;
    }

    @Override
    public void onLoadError(String errorString) {

    }

    @Override
    public View getFooterView() {
        // Inflates a new footer view on every call.
        View view = LayoutInflater.from(activity).inflate(R.layout.footer_viewholder, null);
        return view;
    }

    @Override
    public View getHeaderView() {
        // Null means the list has no header.
        return null;
    }

    @Override
    public void onRefreshStart() {

    }

    @Override
    public void onBindEmptyView(View emptyView) {
        if (emptyView != null) {
            ImageView imageView = (ImageView) emptyView.findViewById(R.id.image);
            // With arguments that lack empty_icon, the default mipmap is used; with no arguments
            // at all, emptyIconRes stays 0 and the image is hidden.
            if (emptyIconRes == 0) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(emptyIconRes);
            }
            TextView textView = (TextView) emptyView.findViewById(R.id.tv_empty_view);
            if (TextUtils.isEmpty(emptyMessage)) {
                textView.setText(R.string.empty_list_data);
            } else {
                textView.setText(emptyMessage);
            }
        }
    }

    @Override
    public void onBindErrorView(View errorView) {

    }

    @Override
    public void onBindLoadingView(View loadingView) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            emptyMessage = args.getString("empty_msg");
            // If args is null, emptyMessage stays null and emptyIconRes stays 0.
            emptyIconRes = args.getInt("empty_icon", R.mipmap.empty_data_hongbao);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDataEmpty(View emptyView) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dataLoader is only created in onViewCreated, so it can still be null here.
        if (dataLoader != null) dataLoader.unregisterObserver();
    }

    @Override
    public void onErrorEmpty(View emptyView) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new helper is created for each created view and bound to that view.
        dataLoader = new ListDataHelper<T>(activity, this);
        dataLoader.bind(view, savedInstanceState, new JsonHttpLoader(activity) {

            @Override
            public Request createRequest(boolean newRequest) {
                // newRequest is ignored; the URL and parameters are rebuilt from the subclass on
                // every request.
                String url = getRequestUrl();
                RequestParams requestParams = buildRequestParams();
                PostRequest postRequest = new PostRequest(url, requestParams);
                return postRequest;
            }

            @Override
            public PageResult<T> parseResponse(String result) throws JSONException {
                // Qualified with the outer class because this anonymous loader declares a method
                // of the same name.
                PageResult<T> pageResult = BaseRefreshListFragment.this.parseResponse(result);
                return pageResult;
            }
        });
        // Starts the first fetch only after bind has wired the view and loader.
        dataLoader.loadData();

    }
}
