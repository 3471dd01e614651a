/*
 * Hooks a list screen gives to ListDataHelper. When the RecyclerView is bound it supplies the
 * layout manager, header, footer and adapter, and it is notified as each state view is bound and
 * as loads start, finish or fail.
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.list;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface ListDataCallback<T> {

    void onBindEmptyView(View emptyView);

    void onBindLoadingView(View loadingView);

    void onDataEmpty(View emptyView);

    void onErrorEmpty(View errorView);

    void onRefreshStart();

    /**
     * 创建列表adapter
     *
     * @param activity
     * @param recyclerView
     * @param headerView
     * @param footerView
     */
    PagedListAdapter<T> createAdapter(Activity activity, RecyclerView recyclerView, View headerView, View footerView);

    RecyclerView.LayoutManager createLayoutManager();

    View getHeaderView();

    View getFooterView();

    void bindRecyclerView(RecyclerView recyclerView);

    void bindRefreshLayout(SwipeRefreshLayout swipeRefreshLayout);

    void onBindErrorView(View errorView);

    void onLoadError(String message);

    void onLoadStart(String uri);

    /**
     * isRefreshing is the flag captured when the request was sent; true means the items were set
     * on the adapter rather than appended.
     */
    void onDataLoaded(PageResult<T> result, boolean isRefreshing);

}
