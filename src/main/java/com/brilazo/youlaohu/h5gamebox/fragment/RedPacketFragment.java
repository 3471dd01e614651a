/*
 * Shows a paged list of red packets from the red-package index endpoint, using the recommend
 * adapter and a margin decoration. The base refresh list fragment drives loading: it asks this
 * class for the URL and the request parameters, and hands back each response to parseResponse. The
 * type read from the arguments is sent with every request. Each packet in the reply is packed into
 * a DownloadTask by JSON key, including its start and expire times as text. The task's state marks
 * packets that have been used or that have expired.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.adapter.RecommendAdapter;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider.MarginDecoration;
import com.brilazo.youlaohu.h5gamebox.model.DownloadTask;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PageResult;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketFragment extends BaseRefreshListFragment<DownloadTask> {

    private int type;

    /**
     * The type goes into the arguments bundle so it survives the fragment being recreated.
     */
    public static RedPacketFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        RedPacketFragment mFramgent = new RedPacketFragment();
        mFramgent.setArguments(bundle);
        return mFramgent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Both missing arguments and a missing type key fall back to type 1.
        if (null == args) {
            this.type = 1;
        } else {
            this.type = args.getInt("type", 1);
        }
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.redPackageIndexUrl;
    }

    @Override
    protected RequestParams buildRequestParams() {
        RequestParams params = new RequestParams();
        // A refresh always asks for page 1. Otherwise the page after currentPage is requested, so
        // currentPage 2 asks for page 3.
        int page = this.dataLoader.isRefreshing() ? 1 : (currentPage + 1);
        params.put("type", type);
        params.put("page", page);
        return params;
    }

    @Override
    public PagedListAdapter createAdapter(Activity activity, RecyclerView recyclerView, View footer, View header) {
        dataAdapter = new RecommendAdapter(activity, recyclerView, footer, header);
        return dataAdapter;
    }

    @Override
    protected PageResult<DownloadTask> parseResponse(String json) throws JSONException {
        PageResult<DownloadTask> pageResult = new PageResult<DownloadTask>();
        JSONObject jsonObject = new JSONObject(json);
        // A false status skips the data block and leaves the result with no items. Any missing key
        // throws JSONException out to the caller.
        pageResult.setSuccess(jsonObject.getBoolean("status"));
        pageResult.setPageSize(jsonObject.getInt("code"));
        pageResult.setMessage(jsonObject.getString("msg"));
        if (pageResult.isSuccess()) {
            JSONObject dataJsonObject = jsonObject.getJSONObject("data");
            // Server times arrive in seconds and are multiplied by 1000 to get milliseconds, so 60
            // becomes 60000. This keeps them comparable with the converted expire times below.
            long currentTimes = dataJsonObject.getLong("currenttime") * 1000;
            List<DownloadTask> redPackageEntities = new ArrayList<DownloadTask>();
            JSONArray packageArray = dataJsonObject.getJSONArray("redpackageArr");
            for (int index = 0; index < packageArray.length(); ++index) {
                JSONObject packageObject = packageArray.optJSONObject(index);
                DownloadTask entity = new DownloadTask();
                // Fields are mapped by JSON key: id and uid go into the two file paths, type into
                // progress, name into iconUrl, price into priority and condition into errorCode.
                entity.filePath = packageObject.getString("id");
                entity.filePath2 = packageObject.getString("uid");
                entity.progress = packageObject.getInt("type");
                entity.iconUrl = packageObject.getString("name");
                entity.priority = packageObject.getInt("price");
                entity.errorCode = packageObject.getInt("condition");
                entity.startTime = packageObject.getLong("starttime") * 1000;
                entity.endTime = packageObject.getLong("expiretime") * 1000;
                long useTime = packageObject.getLong("usetime") * 1000;
                Date startDate = new Date(entity.startTime);
                // Start and expire times are formatted in the device's default time zone and
                // stored as text in packageName and version.
                SimpleDateFormat st = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                entity.packageName = st.format(startDate);
                Date endDate = new Date(entity.endTime);
                SimpleDateFormat et = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                entity.version = et.format(endDate);
                // A used packet (usetime above 0) becomes PAUSED before expiry is checked. An
                // unused packet whose expiry is earlier than the server's current time becomes
                // DOWNLOADING. Any other packet keeps DownloadTask's default state.
                if (useTime > 0) {
                    entity.state = DownloadTask.State.PAUSED;
                } else if (entity.endTime < currentTimes) {
                    entity.state = DownloadTask.State.DOWNLOADING;
                }
                redPackageEntities.add(entity);
            }
            pageResult.setItems(redPackageEntities);
        }
        return pageResult;
    }

    @Override
    public void bindRecyclerView(RecyclerView refreshView) {
        if (refreshView == null) {
            return;
        }
        // Every call adds one more decoration, so calling this twice on the same list would apply
        // the margins twice.
        refreshView.addItemDecoration(new MarginDecoration());
    }

    @Override
    public void onBindEmptyView(View emptyView) {
        if (emptyView == null) {
            return;
        }
        // Swaps the generic empty view's text and image for red-packet ones. Both views are looked
        // up by id without a null check.
        TextView tv = (TextView) emptyView.findViewById(R.id.tv_empty_view);
        tv.setText(R.string.empty_red);
        ImageView iv = (ImageView) emptyView.findViewById(R.id.image);
        iv.setImageResource(R.mipmap.empty_data_hongbao);
    }
}
