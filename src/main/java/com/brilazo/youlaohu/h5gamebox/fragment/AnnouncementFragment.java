/*
 * Loads a paged list of notices from the notice endpoint and shows them in a vertical list with
 * margin decoration. The base list fragment drives the cycle: it asks for the URL and the request
 * parameters, hands the raw response to parseResponse, and reports the parsed page back through
 * onDataLoaded. onDataLoaded updates the page counter that the next request uses. Each notice is
 * carried in an OrderRecord whose fields are reused to hold the notice's id, title, description,
 * type, image, time and link.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.h5gamebox.adapter.AnnouncementAdapter;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider.MarginDecoration;
import com.brilazo.youlaohu.h5gamebox.model.OrderRecord;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PageResult;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementFragment extends BaseRefreshListFragment<OrderRecord>{
    private final String tag = "AnnouncementFragment";
    /**
     * Last page reported by the server. It stays 0 until the first load, so the first request that
     * is not a refresh asks for page 1.
     */
    private int page;
    
    @Override
    protected String getRequestUrl() {
        return ApiUrls.noticeDetailUrl;
    }

    @Override
    protected RequestParams buildRequestParams() {
        RequestParams requestParams = new RequestParams();
        // A refresh always restarts at page 1; otherwise the request asks for the page after the
        // last one loaded, so after page 3 it asks for page 4.
        requestParams.put("page", dataLoader.isRefreshing() ? 1 : page + 1);
        return requestParams;
    }

    @Override
    protected PageResult<OrderRecord> parseResponse(String response)
            throws JSONException {
        PageResult<OrderRecord> pr = new PageResult<OrderRecord>();
        JSONObject obj = new JSONObject(response);
        pr.setSuccess(obj.getBoolean("status"));
        pr.setPageSize(obj.getInt("code"));
        pr.setMessage(obj.getString("msg"));
        // A false status skips all data parsing, so the result carries only the status, code and
        // message.
        if (pr.isSuccess()) {
            JSONObject dataObj = obj.getJSONObject("data");
            pr.parsePaging(dataObj);
            String imgPrefix = null;
            if (!dataObj.isNull("img_prefix")) {
                imgPrefix = dataObj.getString("img_prefix");
            }
            // When both keys are present, imageurl wins because it is read second.
            if (!dataObj.isNull("imageurl")) {
                imgPrefix = dataObj.getString("imageurl");
            }
            // Without a list key the result holds no items, though it still reports success.
            if (!dataObj.isNull("list")) {
                JSONArray rows = dataObj.getJSONArray("list");
                List<OrderRecord> resultRows = new ArrayList<OrderRecord>(rows.length());
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.optJSONObject(i);
                    OrderRecord order = new OrderRecord();
                    order.setOrderId(row.getString("id"));
                    order.setProductId(row.getString("title"));
                    order.setStatus(row.getString("description"));
                    order.setProductName(row.getString("type"));
                    // Each thumb value is appended to the prefix read above to form the stored
                    // image address.
                    order.setRemark(imgPrefix + row.getString("thumb"));
                    order.setTimestamp(row.getLong("time"));
                    order.setPayType(row.getString("url"));
                    resultRows.add(order);
                }
                pr.setItems(resultRows);
            }
        }
        return pr;
    }
    
    @Override
    public PagedListAdapter createAdapter(Activity activity,
            RecyclerView recyclerView, View headerView, View footerView) {
        return new AnnouncementAdapter(activity, recyclerView, headerView, footerView);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(activity);
    }

    @Override
    public void bindRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.addItemDecoration(new MarginDecoration());
        }
    }

    @Override
    public void onDataLoaded(PageResult pageResult, boolean refreshMode) {
        super.onDataLoaded(pageResult, refreshMode);
        // When no result is passed, the last page stays unchanged; the stored value feeds the next
        // buildRequestParams call.
        if (pageResult != null) {
            page = pageResult.getCurrentPage();
        }
    }
}
