/*
 * Drives a paged RecyclerView backed by a BaseLoader and a ListDataCallback. loadData asks the
 * loader for a request, shows a loading state and blocks further loads until handleResult has
 * applied the page, hidden the loading views and re-enabled loading. A page replaces the items on
 * a refresh and is appended otherwise. isLastPage comes from the page's hasMore and stops
 * scroll-triggered loads. Loads start when the last row attaches, on a pull of the
 * SwipeRefreshLayout and from reload buttons; a refresh requested while a page is in flight runs
 * once that page returns.
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.list;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ParallaxState;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.BaseLoader;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.Request;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.ResponseCallback;
import static com.brilazo.youlaohu.h5gamebox.account.util.AppUtils.isNetworkAvailable;

import java.util.List;

public class ListDataHelper<T> implements SwipeRefreshLayout.OnRefreshListener {

    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    /**
     * 数据源
     */
    protected BaseLoader dataSource;
    /**
     * 正在处理的请求
     */
    protected Request currentRequest;
    /**
     * 日志tag
     */
    private final String tag = "ListDataHelper";
    /**
     * list adapter
     */
    protected PagedListAdapter<T> adapter;
    /**
     * list view layout manager
     */
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * list view header
     */
    protected View headerView;
    /**
     * list view footer
     */
    protected View footerView;

    /**
     * 全屏loading view
     */
    protected View loadingView;
    /**
     * 数据为空的时候显示的view
     */
    protected View emptyView;
    /**
     * 网络错误的时候显示的view
     */
    protected View errorView;
    /**
     * 是否禁止网络loading
     */
    private boolean loadDisabled = false;
    /**
     * 是否是最后一页
     */
    private boolean isLastPage = false;
    /**
     * 是否正在刷新数据
     */
    private boolean isRefreshing = false;
    /**
     * 当前activity
     */
    private Activity activity;
    /**
     * 列表页调用的接口
     */
    private ListDataCallback<T> callback;
    /**
     * 是否注销过adapter observer
     */
    private boolean observerUnregistered = false;

    private int lastPosition = -1;

    /**
     * Every bind method calls into callback, so it must be non-null. activity is passed to the
     * adapter and used for network checks and string lookups.
     */
    public ListDataHelper(Activity activity, ListDataCallback<T> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public PagedListAdapter<T> getAdapter() {
        return adapter;
    }

    /**
     * A null layout is accepted and leaves pull-to-refresh unbound.
     */
    protected void bindRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        if (this.refreshLayout != null) {
            this.refreshLayout.setOnRefreshListener(this);
            this.refreshLayout.setColorSchemeResources(R.color.colorAccent);
            callback.bindRefreshLayout(this.refreshLayout);
        }
    }

    /**
     * Order matters: bindRecyclerView creates the adapter before the state views are bound. Unlike
     * the other bind overload, all three state views must be non-null here, because their bind
     * methods call setters on them at once.
     */
    public void bind(SwipeRefreshLayout refreshLayout, RecyclerView recyclerView,
                     View loadingView, View emptyView, View errorView, BaseLoader dataSource) {
        bindRefreshLayout(refreshLayout);
        bindRecyclerView(recyclerView);
        bindLoadingView(loadingView);
        bindEmptyView(emptyView);
        bindErrorView(errorView);
        this.dataSource = dataSource;
    }

    protected void bindRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == null) {
            throw new NullPointerException("bindRecyclerview recyclerview is null.");
        }
        this.recyclerView = recyclerView;
        if (this.recyclerView != null) {
            layoutManager = callback.createLayoutManager();
            this.recyclerView.setLayoutManager(layoutManager);
            headerView = callback.getHeaderView();
            footerView = callback.getFooterView();

            // The adapter is only created here; handleResult attaches it to the RecyclerView once
            // a page with items arrives.
            adapter = callback.createAdapter(activity, this.recyclerView, headerView, footerView);
            if (adapter != null) {
                adapter.setReloadListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reload();
                    }
                });
                // Lets adapterObserver show the empty view when the adapter reports a full change
                // with no items.
                adapter.registerAdapterDataObserver(adapterObserver);
            }
            this.recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    // Infinite scroll: when the view at the adapter's last position
                    // (getItemCount() - 1) attaches, another page is requested unless the last
                    // page was reached. The loadDisabled check inside loadData drops repeats while
                    // a request is pending.
                    if (ListDataHelper.this.recyclerView.getChildAdapterPosition(view) == adapter.getItemCount() - 1) {
                        if (!isLastPage) {
                            loadMore();
                        }
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {

                }
            });
            callback.bindRecyclerView(this.recyclerView);
        }
    }

    /**
     * The loading view starts visible, opaque white and clickable, so it covers the list and takes
     * its touches until the first result hides it.
     */
    protected void bindLoadingView(View loadingView) {
        this.loadingView = loadingView;
        this.loadingView.setClickable(true);
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.setBackgroundColor(0xffffffff);
        if (this.loadingView != null) {
            callback.onBindLoadingView(this.loadingView);
        }
    }

    /**
     * Views are looked up by fixed ids. The refresh layout and the three state views are optional,
     * but R.id.listview must exist or bindRecyclerView throws.
     */
    public void bind(View rootView, Bundle bundle, BaseLoader dataSource) {
        View refreshLayout = rootView.findViewById(R.id.swiperefreshlayout);
        if (refreshLayout != null) {
            bindRefreshLayout((SwipeRefreshLayout) refreshLayout);
        }
        bindRecyclerView((RecyclerView) rootView.findViewById(R.id.listview));
        View loadingView = rootView.findViewById(R.id.loading_view);
        View emptyView = rootView.findViewById(R.id.empty_view);
        View errorView = rootView.findViewById(R.id.error_view);
        if (emptyView != null) {
            bindEmptyView(emptyView);
        }
        if (loadingView != null) {
            bindLoadingView(loadingView);
        }
        if (errorView != null) {
            bindErrorView(errorView);
        }

        this.dataSource = dataSource;
    }

    /**
     * Does nothing without an error view. Otherwise the message goes into its tv_empty_view, and
     * btn_reload is shown and wired to reload.
     */
    protected void showError(String msg) {//错误信息获取
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
            ((TextView) errorView.findViewById(R.id.tv_empty_view)).setText(msg);
            errorView.findViewById(R.id.btn_reload).setVisibility(View.VISIBLE);
            errorView.findViewById(R.id.btn_reload).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reload();
                        }
                    });
            callback.onErrorEmpty(errorView);
        }
    }

    /**
     * loadData sets this to true when a request starts and handleResult sets it back to false;
     * while it is true, every loadData call starts nothing.
     */
    public void setLoadDisabled(boolean disabled) {
        this.loadDisabled = disabled;
    }

    /**
     * Applies one response whatever its outcome. refreshing is the flag captured when the request
     * was made, not the current isRefreshing.
     */
    protected void handleResult(boolean success, List<T> list, String message, boolean refreshing) {
        // 如果请求成功
        if (success) {
            if (list != null && list.size() > 0) {
                if (refreshing) {
                    adapter.setItems(list);
                } else {
                    adapter.addData(list);
                }
                // The adapter is attached lazily, on the first page that has items.
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(adapter);
                }
            } else if (adapter.getContentCount((ParallaxState) null) == 0) {
                showEmpty();
            }
            // Reset only on success of a refresh, so a load after a failed refresh still counts as
            // a refresh.
            if (refreshing) {
                isRefreshing = false;
            }
            // loadData sets isLastPage before calling here, so the end footer reflects this
            // response.
            if (isLastPage()) {
                adapter.showEnd();
            }
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
        } else {
            boolean isNetworkAvailable = isNetworkAvailable(activity);
            // An empty message is replaced by a timeout text when the network is reported
            // available, and by a no-network text otherwise.
            if (TextUtils.isEmpty(message)) {
                message = activity.getResources().getString(isNetworkAvailable ? R.string.net_time_out : R.string.no_network);
            }
            // With items already shown, the error goes to the adapter so the list stays visible;
            // with none, the full-screen error view is used.
            if (adapter != null && adapter.getContentCount((ParallaxState) null) != 0) {
                adapter.showError(0, message);
            } else {
                showError(message);
            }
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // This runs on both outcomes, so the next loadData is accepted.
        setLoadDisabled(false);
    }

    public View getErrorView() {
        return errorView;
    }

    protected void bindEmptyView(View emptyView) {
        this.emptyView = emptyView;
        this.emptyView.setClickable(true);
        this.emptyView.setVisibility(View.GONE);
        this.emptyView.setBackgroundColor(0xffffffff);
        if (this.emptyView != null) {
            callback.onBindEmptyView(this.emptyView);
        }
    }

    /**
     * With items on screen a next-page load shows the adapter's loading row, but a refresh does
     * not; with no items the full-screen loading view is shown.
     */
    protected void onLoadStart(String message) {
        if (adapter != null && adapter.getContentCount((ParallaxState) null) != 0) {
            if (!isRefreshing) {
                adapter.showLoading();
            }
        } else if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        callback.onLoadStart(message);
    }

    /**
     * 根据adapter数量切换空view
     */
    RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            // Only whole-data changes (notifyDataSetChanged) reach onChanged. addData's range
            // inserts go to onItemRangeInserted, which this observer leaves as the default no-op.
            int count = adapter.getItemCount();
            if (count == 0) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * After this call, adapter changes no longer toggle the empty view.
     */
    public void unregisterObserver() {
        observerUnregistered = true;
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(adapterObserver);
        }
    }

    protected void bindErrorView(View errorView) {
        this.errorView = errorView;
        this.errorView.setClickable(true);
        this.errorView.setVisibility(View.GONE);
        this.errorView.setBackgroundColor(0xffffffff);
        if (errorView != null) {
            callback.onBindErrorView(errorView);
        }
    }


    /**
     * Stays false until a successful response whose hasMore is false; failures leave it unchanged.
     */
    public boolean isLastPage() {
        return isLastPage;
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    /**
     * True while no data is loaded yet, or on a refresh: the next request is for the first page.
     */
    public boolean isFirstLoad() {
        return isRefreshing || adapter == null || adapter.getContentCount((ParallaxState) null) == 0;
    }

    /**
     * handleResult calls this for a successful response with no items when the adapter holds none
     * either.
     */
    protected void showEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            callback.onDataEmpty(emptyView);
        }
    }


    /**
     * createRequest is called with the current refresh flag even while loads are disabled. A null
     * request or a pending load means nothing is started.
     */
    public void loadData() {
        currentRequest = dataSource.createRequest(isRefreshing);
        if (currentRequest != null && !loadDisabled) {
            setLoadDisabled(true);
            // Captured so the result is applied as the kind of request that was sent, even if a
            // pull refresh changes isRefreshing in the meantime.
            final boolean refreshing = isRefreshing;
            onLoadStart(currentRequest.getUri().toString());
            dataSource.load(currentRequest, new ResponseCallback() {
                @Override
                public void onResult(PageResult result) {
                    if (result.isSuccess()) {
                        // isLastPage is updated only on success.
                        isLastPage = !result.hasMore();
                    }
                    handleResult(result.isSuccess(), result.getItems(), result.getMessage(), refreshing);
                    if (result.isSuccess()) {
                        callback.onDataLoaded(result, refreshing);
                    } else {
                        callback.onLoadError(result.getMessage());
                    }
                    // A pull during a page load sets isRefreshing, but its loadData is dropped by
                    // loadDisabled. For example: loadMore is in flight (refreshing false), the
                    // user pulls, the page returns, handleResult re-enables loads, and this line
                    // issues the refresh.
                    if (isRefreshing && !refreshing) {
                        loadData();
                    }
                }
            });
        }
    }

    protected void loadMore() {
        loadData();
    }

    /**
     * Uses the current isRefreshing, so after a failed refresh a reload asks for the refresh
     * request again.
     */
    public void reload() {
        loadData();
    }

    protected void pullRefresh() {
        // Set before loadData so that createRequest and onLoadStart see a refresh.
        isRefreshing = true;
        loadData();
    }

    @Override
    public void onRefresh() {
        callback.onRefreshStart();
        pullRefresh();
    }

}
