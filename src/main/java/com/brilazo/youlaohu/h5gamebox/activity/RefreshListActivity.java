/*
 * Base for screens that show a paged list fetched by POST. Subclasses supply the URL, request
 * params, a parser and initUi. onCreate sets the layout and toolbar, runs initUi, then
 * initPresenter binds a ListDataHelper to root_view. That helper uses a JsonHttpLoader whose
 * requests and parsing are forwarded back to the subclass. The activity itself serves as the list
 * callback, providing the layout manager, item decorations and empty-view text. The first load
 * runs once, in onStart, and onDestroy unregisters the helper's observer.
 */
package com.brilazo.youlaohu.h5gamebox.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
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

public abstract class RefreshListActivity<T> extends BaseActivity implements ListDataCallback<T> {
    protected LinearLayoutManager layoutManager;
    protected PagedListAdapter<T> adapter;
    protected ListDataHelper<T> presenter;
    /**
     * Set on the first onStart, so the initial load runs once per instance rather than on every
     * return to the foreground.
     */
    private boolean loaded = false;

    protected abstract String getUrl();

    protected abstract RequestParams getRequestParams();

    protected abstract PageResult<T> parseResponse(String content) throws JSONException;

    protected int pageIndex = 0;

    /**
     * Override to use another layout; onCreate and initPresenter look up toolbar and root_view in
     * whatever layout is set.
     */
    protected void setContentLayout() {
        setContentView(R.layout.activity_base_refresh_list_layout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar lookup and initUi, and initUi runs before the
        // presenter binds to root_view.
        setContentLayout();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        initUi();
        initPresenter();
    }

    protected abstract void initUi();

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // Kept in the field so subclasses can query the same manager the list uses.
        layoutManager = new LinearLayoutManager(mContext);
        return layoutManager;
    }

    @Override
    public void bindRefreshLayout(SwipeRefreshLayout refreshLayout) {

    }

    @Override
    public void bindRecyclerView(RecyclerView recyclerView) {
        // Adds a margin decoration, then a colour divider, in that order.
        if (recyclerView != null) {
            recyclerView.addItemDecoration(new MarginDecoration());
            recyclerView.addItemDecoration(new ColorDivider(mContext));
        }
    }

    /**
     * This and the other empty callbacks are hooks for subclasses and do nothing by default.
     */
    @Override
    public void onDataLoaded(PageResult<T> d, boolean firstPage) {

    }

    @Override
    public void onRefreshStart() {

    }

    @Override
    public void onLoadStart(String prompt) {

    }

    @Override
    public void onLoadError(String prompt) {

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
    public void onDataEmpty(View emptyView) {

    }

    @Override
    public void onErrorEmpty(View emptyView) {

    }

    @Override
    public void onBindEmptyView(View emptyView) {
        // The empty view must contain tv_empty_view, or findViewById returns null and setText
        // throws.
        if (emptyView != null) {
            TextView mTxtView = (TextView) emptyView.findViewById(R.id.tv_empty_view);
            mTxtView.setText(R.string.empty_list_data);
        }
    }

    @Override
    public void onBindErrorView(View errorView) {

    }

    @Override
    public void onBindLoadingView(View loadingView) {

    }

    /**
     * Delegates to the presenter, so it must not run before initPresenter in onCreate.
     */
    public void loadData() {
        presenter.loadData();
    }

    protected void initPresenter() {
        presenter = new ListDataHelper<T>(this, this);
        presenter.bind(findViewById(R.id.root_view), null, new JsonHttpLoader(mContext) {
            @Override
            public Request createRequest(boolean refresh) {
                String requestUrl = getUrl();
                RequestParams params = getRequestParams();
                Request request = new PostRequest(requestUrl, params);
                return request;
            }

            @Override
            public PageResult parseResponse(String content) throws JSONException {
                return RefreshListActivity.this.parseResponse(content);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart follows onCreate, so the presenter exists when the first load starts.
        if (!loaded) {
            loaded = true;
            loadData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter is null if onCreate stopped before initPresenter ran.
        if (presenter != null) {
            presenter.unregisterObserver();
        }
    }
}
