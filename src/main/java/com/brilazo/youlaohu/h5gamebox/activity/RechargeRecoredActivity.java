/*
 * Shows the user's recharge records as a paged list, with the sum of all recharges above it.
 * ListDataHelper drives loading: it calls back into this activity through ListDataCallback for the
 * adapter, layout manager, footer and state views. It builds each request through the
 * JsonHttpLoader made in bindViews and hands each parsed page to onDataLoaded. buildParams
 * supplies the page number and parseResponse produces a RechargeRecordPage carrying the total;
 * onDataLoaded stores the page number and shows the total. onCreate must assign context before
 * setupToolbar and bindViews use it.
 */
package com.brilazo.youlaohu.h5gamebox.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.model.SimpleGame;
import com.brilazo.youlaohu.h5gamebox.adapter.RechargeRecordAdapter;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider.ParallaxDivider;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.recharge.RechargeBiActivity;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.ListDataCallback;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.ListDataHelper;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PageResult;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.JsonHttpLoader;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.PostRequest;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.Request;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeRecoredActivity extends BaseActivity
        implements
        ListDataCallback<SimpleGame> {
    private ListDataHelper<SimpleGame> pagedLoader;
    private RecyclerView recordList;
    private View loadingView;
    private View emptyView;
    private View errorView;

    Bitmap taskIcon;
    private TextView totalText;
    private TextView messageText;
    /**
     * Set to this activity at the start of onCreate. setupToolbar, the toolbar action and the
     * JsonHttpLoader all read it.
     */
    private Context context;
    /**
     * Formats with grouping and at most one decimal digit in the default locale, after the ￥ sign.
     * For example, 12345 becomes ￥12,345 and 1234.5 becomes ￥1,234.5.
     */
    private void showTotal(float total) {
        NumberFormat formatter = new DecimalFormat("#,###.#");
        StringBuilder builder = new StringBuilder();
        builder.append("￥").append(formatter.format(total));
        totalText.setText(builder.toString());
    }

    private final String TAG = RechargeRecoredActivity.class.getSimpleName();
    /**
     * Number of the last loaded page, 0 before anything loads; buildParams asks for the page after
     * it.
     */
    private int currentPage = 0;
    /**
     * Guards onStart so the first load is posted only once per instance.
     */
    private boolean loadStarted = false;

    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, RechargeRecoredActivity.class);
            context.startActivity(intent);
        }
    }

    private void loadInitialData() {
        pagedLoader.loadData();
    }

    /**
     * Builds the same custom bar as the pay result screen, plus a visible action view titled
     * recharge that opens RechargeBiActivity. The action bar exists only because onCreate calls
     * setSupportActionBar first.
     */
    private void setupToolbar() {
        ActionBar actionbar = getSupportActionBar();

        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(false);
            actionbar.setDisplayShowCustomEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
            actionbar.setDisplayHomeAsUpEnabled(false);
            actionbar.setDisplayOptions(Gravity.CENTER_VERTICAL);
            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View actionbarView = inflater.inflate(R.layout.actionbar_simple_view, null);

            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionbar.setCustomView(actionbarView, layoutParams);

            View homeView = actionbarView.findViewById(R.id.home_back);
            ImageView backIcon = (ImageView) actionbarView.findViewById(R.id.iv_back);
            int iconSizePx = AppUtils.dpToPx(context, 24f);
            int titleTextColor = context.getResources().getColor(R.color.toolbar_title_color_light);
            PictureDrawables.setPictureToView(context, backIcon, R.raw.ic_back_topbar_24px,
                    Color.BLACK, titleTextColor, iconSizePx, iconSizePx);

            View actionView = actionbarView.findViewById(R.id.view_action);
            actionView.setVisibility(View.VISIBLE);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RechargeBiActivity.launch(context);
                }
            });

            TextView actionTitle = (TextView) actionView.findViewById(R.id.tv_action_title);
            actionTitle.setText(R.string.recharge);

            homeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            TextView titleView = (TextView) actionbarView.findViewById(R.id.title);
            titleView.setText(R.string.recharge_record);
        }
    }

    private void bindViews() {
        totalText = (TextView) findViewById(R.id.tv_recharge_total);
        messageText = (TextView) findViewById(R.id.tv_recharge_message);
        recordList = (RecyclerView) findViewById(R.id.listview);
        loadingView = findViewById(R.id.loading_view);
        emptyView = findViewById(R.id.empty_view);
        errorView = findViewById(R.id.error_view);

        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        // The listener reads pagedLoader only when clicked, and by then the helper below has been
        // assigned.
        errorView.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagedLoader.reload();
            }
        });
        pagedLoader = new ListDataHelper<SimpleGame>(this, this);
        // createRequest ignores its refresh flag; buildParams reads the helper's refreshing state
        // to choose the page instead.
        pagedLoader.bind(null, recordList, loadingView, emptyView, errorView, new JsonHttpLoader(context) {
            @Override
            public Request createRequest(boolean refresh) {
                String url = getRecordsUrl();
                RequestParams params = buildParams();
                Request request = new PostRequest(url, params);
                return request;
            }

            @Override
            public PageResult parseResponse(String jsonString) throws JSONException {
                PageResult result = RechargeRecoredActivity.this.parseResponse(jsonString);
                return result;
            }
        });

    }

    @Override
    public PagedListAdapter<SimpleGame> createAdapter(Activity activity, RecyclerView listView, View header, View footer) {
        return new RechargeRecordAdapter(this, listView, null, footer);
    }

    /**
     * Server records are mapped onto SimpleGame fields: id goes to title, price to progress,
     * addtime to icon, whether paytime is set to visible (an unpaid order is not visible), and
     * goods_name to subtitle. The adapter must read them back the same way.
     */
    public PageResult<SimpleGame> parseResponse(String jsonString) throws JSONException {
        // A RechargeRecordPage is always returned, because onDataLoaded casts the result to read
        // the total.
        RechargeRecordPage<SimpleGame> page = new RechargeRecordPage<>();
        int pageSize = 0;
        JSONObject jsonObject = new JSONObject(jsonString);
        boolean success = jsonObject.getBoolean("status");
        page.setSuccess(success);
        // The reply's code value is stored as the page size.
        pageSize = jsonObject.getInt("code");
        page.setPageSize(pageSize);
        String msg = jsonObject.getString("msg");
        page.setMessage(msg);

        // On a false status only success, page size and message are set, with no items or total.
        if (page.isSuccess()) {
            JSONObject data = jsonObject.getJSONObject("data");
            page.setCurrentPage(data.getInt("currentPage"));
            page.setTotalPages(data.getInt("totalPage"));
            // A null or missing price_sum counts as 0. Otherwise getInt truncates a fractional
            // sum, so 99.9 becomes 99.
            if (data.isNull("price_sum")) {
                page.setTotalPrice(0);
            } else {
                int price = data.getInt("price_sum");
                page.setTotalPrice(price);
            }
            // Without a list, the page carries no items.
            if (!data.isNull("list")) {
                JSONArray listArray = data.getJSONArray("list");
                int length = listArray.length();
                List<SimpleGame> itemList = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    JSONObject item = listArray.optJSONObject(i);
                    SimpleGame game = new SimpleGame();
                    game.setTitle(item.getString("id"));
                    // price arrives as a string, so "6.00" gives 6.0. A non-numeric value throws
                    // NumberFormatException rather than JSONException.
                    float price = Float.valueOf(item.getString("price"));
                    game.setProgress(price);
                    game.setIcon(item.getString("addtime"));
                    // Only the exact string "0" marks an order unpaid; any other paytime value
                    // makes it visible.
                    game.setVisible(!"0".equals(item.getString("paytime")));
                    game.setSubtitle(item.getString("goods_name"));
                    itemList.add(game);
                }
                page.setItems(itemList);
            }
        }
        return page;
    }

    /**
     * Page result that also carries the summed price from the reply, which onDataLoaded reads.
     */
    class RechargeRecordPage<RechargeRecord> extends PageResult {
        int totalPrice;

        public int getTotalPrice() {
            return totalPrice;
        }

        public void setTotalPrice(int totalPrice) {
            this.totalPrice = totalPrice;
        }
    }

    public String getRecordsUrl() {
        return ApiUrls.rechargeRecordUrl;
    }

    @Override
    public void onLoadStart(String url) {

    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    public void bindRefreshLayout(SwipeRefreshLayout refreshView) {

    }

    @Override
    public void bindRecyclerView(RecyclerView rv) {
        if (rv != null) {
            // Adds a 1dp divider in the divider color between records once the helper hands over
            // the list.
            recordList.addItemDecoration(new ParallaxDivider(AppUtils.dpToPx(this, 1f), getResources().getColor(R.color.divider_color)));
        }
    }

    @Override
    public void onLoadError(String error) {

    }

    @Override
    public void onDataLoaded(PageResult<SimpleGame> result, boolean refresh) {
        // The stored page number drives the next buildParams call.
        currentPage = result.getCurrentPage();
        result.getItems();
        showTotal(((RechargeRecordPage) result).getTotalPrice());
    }

    @Override
    public void onDataEmpty(View emptyView) {
        // Fills the empty state with the no-records message and image.
        if (emptyView != null) {
            TextView emptyText = (TextView) emptyView.findViewById(R.id.tv_empty_view);
            emptyText.setText(R.string.empty_recharge_record);
            ImageView iconView = (ImageView) emptyView.findViewById(R.id.image);
            iconView.setImageResource(R.mipmap.empty_data_hongbao);
        }
    }

    @Override
    public void onErrorEmpty(View errorView) {

    }

    @Override
    public View getFooterView() {
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Footer row for the list, inflated without a parent.
        View footer = mInflater.inflate(R.layout.footer_viewholder, null);
        return footer;
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    /**
     * Builds the POST body, which carries only the page number. With currentPage 2 the next
     * request asks for page 3; the first load, with currentPage 0, asks for page 1.
     */
    public RequestParams buildParams() {
        RequestParams params = new RequestParams();
        // a refresh starts again at the first page
        int page = pagedLoader.isRefreshing()? 1 : currentPage +1;
        params.put("page", page);
        return params;
    }
    @Override
    public void onRefreshStart() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_recharge_recored_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupToolbar();
        bindViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current, and onRefresh asks the helper to refresh the list for
        // the new intent.
        setIntent(intent);
        pagedLoader.onRefresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!loadStarted) {
            loadStarted = true;
            // Posting to a main-thread Handler delays the first load until after onStart has
            // returned.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadInitialData();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume to Umeng analytics; onPause reports the matching pause.
        MobclickAgent.onResume(this);
        // setTaskDescription needs API 21. The recents label, icon and color are set on each
        // resume, and onDestroy recycles the decoded icon.
        if (Build.VERSION.SDK_INT >= 21) {
            taskIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            String label = getString(R.string.app_name);
            int primaryColor = getResources().getColor(R.color.colorPrimary);
            setTaskDescription(new ActivityManager.TaskDescription(label, taskIcon, primaryColor));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBindLoadingView(View loadingView) {
        // These three bind callbacks give each state view a white background.
        loadingView.setBackgroundResource(android.R.color.white);
    }

    @Override
    public void onBindEmptyView(View emptyView) {
        emptyView.setBackgroundResource(android.R.color.white);
    }

    @Override
    public void onBindErrorView(View errorView) {
        errorView.setBackgroundResource(android.R.color.white);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the helper's observer and frees the task icon bitmap if it is not yet
        // recycled.
        pagedLoader.unregisterObserver();
        if(taskIcon != null && !taskIcon.isRecycled()) {
            taskIcon.recycle();
        }
    }
}
