/*
 * Shows a paged list of coin records for one of three views chosen by an integer type, with a
 * header line that summarises the total for that view. newInstance puts the type in the arguments,
 * onCreate reads it back, and buildRequestParams sends it with each page request. parseResponse
 * turns each row into a signed amount with a time in milliseconds and builds a summary string.
 * onDataLoaded then styles that summary and writes it into the header text view created by
 * getHeaderView.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.adapter.CoinRecordAdapter;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider.MarginDecoration;
import com.brilazo.youlaohu.h5gamebox.model.ProgressRecord;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PageResult;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceListFragment extends BaseRefreshListFragment<ProgressRecord> {
    private final String tag = "BalanceListFragment";
    /**
     * 0 selects the balance summary, 1 the income total, and any other value the payout total. It
     * defaults to 0 when no arguments are set.
     */
    private int type;
    /**
     * Assigned only when getHeaderView runs; onDataLoaded writes into it on each successful load.
     */
    private TextView balanceText;
    
    public BalanceListFragment() {
    }

    /**
     * Use this instead of the empty constructor so the type is kept in the arguments, which
     * Android restores when it re-creates the fragment.
     */
    public static BalanceListFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        BalanceListFragment fragment = new BalanceListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected RequestParams buildRequestParams() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", type);
        // Page 1 on a refresh, otherwise one past the base class's current page, so page 2 becomes
        // 3.
        requestParams.put("page", dataLoader.isRefreshing() ? 1 : currentPage + 1);
        return requestParams;
    }
    
    @Override
    public PagedListAdapter createAdapter(Activity activity,
            RecyclerView recyclerView, View headerView, View footerView) {
        // Stored in the inherited dataAdapter field as well as returned.
        dataAdapter = new CoinRecordAdapter(activity, recyclerView, headerView, footerView);
        return dataAdapter;
    }
    
    @Override
    protected PageResult<ProgressRecord> parseResponse(String response)
            throws JSONException {
        PageResult<ProgressRecord> pr = new PageResult<ProgressRecord>();
        JSONObject respObj = new JSONObject(response);
        pr.setSuccess(respObj.getBoolean("status"));
        pr.setPageSize(respObj.getInt("code"));
        pr.setMessage(respObj.getString("msg"));
        if (pr.isSuccess()) {
            JSONObject dataObj = respObj.getJSONObject("data");
            // Paging is read directly from currentPage and totalPage in the data object.
            pr.setCurrentPage(dataObj.getInt("currentPage"));
            pr.setTotalPages(dataObj.getInt("totalPage"));
            JSONArray rows = dataObj.getJSONArray("list");
            List<ProgressRecord> resultRows = new ArrayList<ProgressRecord>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                String flow = row.getString("flow");
                ProgressRecord progressRecord = new ProgressRecord();
                progressRecord.setName(row.getString("remark"));
                // Only the exact flow value income counts as positive; any other flow is shown as
                // spending, so an amount of 50 becomes -50.
                if ("income".equals(flow)) {
                    progressRecord.setProgress(row.getInt("amount"));
                } else {
                    progressRecord.setProgress(-row.getInt("amount"));
                }
                // Multiplied by 1000 to give milliseconds, treating the server value as seconds,
                // so 1000 becomes 1000000.
                progressRecord.setTimestamp(row.getLong("time") * 1000);
                resultRows.add(progressRecord);
            }
            String summaryText = "";
            if (type == 0) {
                int num = dataObj.getInt("normal");
                // The number is turned into a string and passed as the format argument of the
                // resource.
                summaryText = activity.getResources().getString(R.string.balance, num + "");
            } else if (type == 1) {
                int num = dataObj.getInt("income");
                summaryText = activity.getResources().getString(R.string.total_revenue, num + "");
            } else {
                int num = dataObj.getInt("payout");
                summaryText = activity.getResources().getString(R.string.total_revenue, num + "");
            }
            // The summary travels in the result's data slot to onDataLoaded, which renders it into
            // the header.
            pr.setData(summaryText);
            pr.setItems(resultRows);
        }
        return pr;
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
        // Only successful loads update the header, so a failed page leaves the previous summary in
        // place.
        if (pageResult.isSuccess()) {
            // The summary must be non-null here because toString is called on it; it is styled
            // with the colour #ff3b30 before being shown.
            CharSequence cs = TextUtil.colorParenthesizedText(pageResult.getData().toString(), Color.parseColor("#ff3b30"));
            balanceText.setText(cs);
        }
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.goldBalanceUrl;
    }

    @Override
    public View getHeaderView() {
        // Inflated without a parent, so the returned view takes no layout parameters from a
        // container.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.balance_header_layout, null);
        balanceText = (TextView) headerView.findViewById(R.id.tv_balance);
        return headerView;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle =  getArguments();
        // Arguments are absent when the fragment was built with the plain constructor, and the
        // type then falls back to 0.
        if (bundle == null) {
            type = 0;
        } else {
            type = bundle.getInt("type", 0);
        }
    }
}
