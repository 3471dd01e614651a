/*
 * Shows the user's favorited games in a three-column paged grid and lets them remove several at
 * once. The base RefreshListActivity drives loading: getUrl and getRequestParams build each
 * request, parseResponse turns the JSON reply into a PageResult, and onDataLoaded records the page
 * index and shows or hides the action-bar edit button. The edit button switches the adapter into
 * select mode and shows a footer with select-all and remove controls. The adapter's selection
 * listener keeps those controls' labels and enabled state in step. Remove asks for confirmation,
 * posts the selected ids, and drops them from the adapter only when the server reports success.
 */
package com.brilazo.youlaohu.h5gamebox.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.adapter.FavoriteGameAdapter;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ParallaxState;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PageResult;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我收藏的游戏
 */
public class FavoriteGameActivity extends RefreshListActivity<GameInfo> {
    /**
     * Column count of the grid, also used as the span of full-row items in createLayoutManager.
     */
    int spanCount = 3;

    /**
     * Footer bar holding the select-all and remove controls; it is visible only while edit mode is
     * on.
     */
    private View footView;
    private View selectAllView;
    private View removeView;

    /**
     * Handles clicks on both footer controls, told apart by view id; initPresenter attaches it to
     * each.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_selectall: {
                    FavoriteGameAdapter adapter = (FavoriteGameAdapter) FavoriteGameActivity.this.adapter;
                    // Tapping toggles: if every item is already selected the selection is cleared,
                    // otherwise all items are selected, and the label then names the action the
                    // next tap would perform.
                    if (adapter.isAllSelected()) {
                        adapter.clearSelection();
                        ((TextView) selectAllView).setText(R.string.select_all);
                    } else {
                        adapter.selectAll();
                        ((TextView) selectAllView).setText(R.string.unselect_all);
                    }
                }
                break;
                case R.id.tv_remove: {
                    // Deletion runs only from the positive button; the negative button has a null
                    // listener, so it just closes the dialog.
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
                    builder.setTitle("确定要删除收藏的游戏吗?");
                    builder.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteFavorites();
                        }
                    });
                    builder.setNegativeButton(R.string.negative, null);
                    builder.show();
                }
                break;
            }
        }
    };

    /**
     * A null context is ignored and no activity is started.
     */
    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, FavoriteGameActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Sends all selected ids in one request to the batch-delete endpoint. Items leave the local
     * list only after the server answers with status true, so a failed request leaves the list as
     * it was. A status of false or an empty body shows nothing; a JSON error or a transport
     * failure shows the failure toast.
     */
    private void deleteFavorites() {
        String url = ApiUrls.collectionBatchDelUrl;
        // The id string's format comes from FavoriteGameAdapter.getSelectedIds and is posted
        // unchanged as "gidstr".
        String gidStr = ((FavoriteGameAdapter) adapter).getSelectedIds();

        RequestParams params = new RequestParams();
        params.put("gidstr", gidStr);
        HttpClient.post(mContext, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null && responseBody.length > 0) {
                    String responseStr = new String(responseBody);
                    try {
                        JSONObject responseObj = new JSONObject(responseStr);
                        // Each of the three getters throws JSONException when its key is missing,
                        // so a reply without "status", "code" or "msg" takes the failure-toast
                        // path.
                        boolean resultStatus = responseObj.getBoolean("status");
                        int resultCode = responseObj.getInt("code");
                        String resultMsg = responseObj.getString("msg");

                        if (resultStatus) {
                            ((FavoriteGameAdapter) adapter).deleteSelected();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The adapter is stored in the inherited field before it is returned, so the click handlers
     * and onDataLoaded cast this same instance. The selection listener reads selectAllView and
     * removeView, so those must be assigned by initPresenter before any selection change fires.
     */
    @Override public PagedListAdapter<GameInfo> createAdapter(Activity mContext, RecyclerView recyclerView, View headerView, View footerView) {
        adapter = new FavoriteGameAdapter(mContext, recyclerView, headerView, footerView);
        ((FavoriteGameAdapter) adapter).setSelectionListener(new FavoriteGameAdapter.SelectionListener() {
            @Override public void onSelectionChanged(int allCount, int selectedCount) {
                // Example: 5 of 5 selected gives the unselect-all label and an enabled remove
                // button. 2 of 5 gives select-all and enabled. 0 of 5 gives select-all and
                // disabled.
                if (selectedCount == allCount) {
                    ((TextView) selectAllView).setText(R.string.unselect_all);
                } else {
                    ((TextView) selectAllView).setText(R.string.select_all);
                }
                // Remove is enabled only while at least one item is selected.
                removeView.setEnabled(selectedCount > 0);
            }
        });
        return adapter;
    }

    @Override protected void setContentLayout() {
        setContentView(R.layout.activity_favorite_game_list_layout);
    }

    /**
     * No extra RecyclerView setup is done here.
     */
    @Override public void bindRecyclerView(RecyclerView recyclerView) {
    }

    @Override
    protected PageResult<GameInfo> parseResponse(String responseStr) throws JSONException {
        PageResult<GameInfo> pageResult = new PageResult<>();
        JSONObject responseObj = new JSONObject(responseStr);
        boolean resultStatus = responseObj.getBoolean("status");
        int resultCode = responseObj.getInt("code");
        String resultMsg = responseObj.getString("msg");
        pageResult.setSuccess(resultStatus);
        pageResult.setPageSize(resultCode);
        pageResult.setMessage(resultMsg);
        if (pageResult.isSuccess()) {
            if (!responseObj.isNull("data")) {
                JSONObject dataObj = responseObj.getJSONObject("data");//二级对象
                if (!dataObj.isNull("currentPage")) {
                    pageResult.setCurrentPage(dataObj.getInt("currentPage"));
                } else {
                    pageResult.setCurrentPage(0);
                }
                if (!dataObj.isNull("totalPage")) {
                    pageResult.setTotalPages(dataObj.getInt("totalPage"));
                } else {
                    pageResult.setTotalPages(0);
                }

                // The image prefix handed to every GameInfo: when both keys are present "imageurl"
                // wins because it is read last, and when neither is present the prefix stays null.
                String imgPrefix = null;
                if (!dataObj.isNull("img_prefix")) {
                    imgPrefix = dataObj.getString("img_prefix");
                }
                if (!dataObj.isNull("imageurl")) {
                    imgPrefix = dataObj.getString("imageurl");
                }

                // Items may come under "playArr" or under "list". When both are present, the
                // "list" items replace the "playArr" items because setItems is called last. When
                // neither is present, no items are set.
                if (!dataObj.isNull("playArr")) {
                    JSONArray topicsArray = dataObj.getJSONArray("playArr"); //三级数组
                    List<GameInfo> remoteList = new ArrayList<>(topicsArray.length());
                    for (int i = 0; i < topicsArray.length(); ++i) {
                        // optJSONObject yields null for an entry that is not an object, and that
                        // null is passed to GameInfo.fromJson as is.
                        JSONObject itemObject = topicsArray.optJSONObject(i);
                        GameInfo curInfo = GameInfo.fromJson(imgPrefix, itemObject);
                        remoteList.add(curInfo);
                    }
                    pageResult.setItems(remoteList);
                }

                if (!dataObj.isNull("list")) {
                    JSONArray topicsArray = dataObj.getJSONArray("list"); //三级数组
                    List<GameInfo> remoteList = new ArrayList<>(topicsArray.length());
                    for (int i = 0; i < topicsArray.length(); ++i) {
                        JSONObject itemObject = topicsArray.optJSONObject(i);
                        GameInfo curInfo = GameInfo.fromJson(imgPrefix, itemObject);
                        remoteList.add(curInfo);
                    }
                    pageResult.setItems(remoteList);
                }
            }
        }

        return pageResult;
    }

    /**
     * After the base class handles the page, the edit button is shown only when the list has
     * items. A failed load leaves its visibility as it was.
     */
    @Override public void onDataLoaded(PageResult<GameInfo> loadResult, boolean refreshUI) {
        // The base class runs first so that the adapter already holds the new page when the
        // content count is checked below.
        super.onDataLoaded(loadResult, refreshUI);
        if (loadResult != null && loadResult.isSuccess()) {
            // Remembered so the next non-first request asks for the following page; a reply with
            // currentPage 2 makes getRequestParams send page 3.
            pageIndex = loadResult.getCurrentPage();
            // update the edit button
            android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
            // Looks up the custom action-bar view that initUi installed, the one that holds the
            // edit button.
            View actionBarView = supportActionBar.getCustomView();
            View actionView = actionBarView.findViewById(R.id.view_action);
            if (adapter == null || adapter.getContentCount((ParallaxState) null) == 0) {
                actionView.setVisibility(View.GONE);
            } else {
                actionView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
        footView = this.findViewById(R.id.foot_view);
        selectAllView = this.findViewById(R.id.tv_selectall);
        removeView = this.findViewById(R.id.tv_remove);
        selectAllView.setOnClickListener(clickListener);
        removeView.setOnClickListener(clickListener);
    }

    @Override public RecyclerView.LayoutManager createLayoutManager() {
        // The lookup asks the presenter's adapter for each position's view type. With spanCount 3,
        // a type-2 row fills all 3 columns while games take 1 each, so three games sit on a row.
        layoutManager = new GridLayoutManager(mContext, spanCount);
        ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int position) {
                int spanSize;
                // view type 2 takes the whole row, every other item one column
                switch (presenter.getAdapter().getItemViewType(position)) {
                    case 2:
                        spanSize = spanCount;
                        break;
                    default:
                        spanSize = 1;
                        break;
                }
                return spanSize;
            }
        });
        return layoutManager;
    }

    @Override protected void initUi() {
        // Replaces the default action bar with a custom view holding a back button, the title and
        // an edit action.
        android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowHomeEnabled(false);
            supportActionBar.setDisplayShowCustomEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(false);
            // 16 is ActionBar.DISPLAY_SHOW_CUSTOM; setting it as the whole option mask leaves only
            // the custom view enabled.
            supportActionBar.setDisplayOptions(16);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v_ab = inflater.inflate(R.layout.actionbar_simple_view, null);
            android.support.v7.app.ActionBar.LayoutParams tl = new android.support.v7.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            supportActionBar.setCustomView(v_ab, tl);

            View backView = v_ab.findViewById(R.id.home_back);
            ImageView backIconView = (ImageView) v_ab.findViewById(R.id.iv_back);
            int iconSize = AppUtils.dpToPx(mContext, 24.0F);
            int titleTextColor = mContext.getResources().getColor(R.color.toolbar_title_color_light);
            // The back icon is drawn from a raw picture resource, tinted with the toolbar title
            // color, and sized to 24 dp.
            PictureDrawables.setPictureToView(mContext, backIconView, R.raw.ic_back_topbar_24px, Color.BLACK, titleTextColor, iconSize, iconSize);
            backView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            TextView title = (TextView) v_ab.findViewById(R.id.title);
            title.setText(R.string.my_favorite);

            View actionView = v_ab.findViewById(R.id.view_action);
            // The edit action starts hidden; onDataLoaded shows it once a successful load leaves
            // items in the list.
            actionView.setVisibility(View.GONE);
            TextView actionTitle = (TextView) v_ab.findViewById(R.id.tv_action_title);
            actionTitle.setText(R.string.edit);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // With no items the tap only shows the empty-favorites toast and select mode
                    // is not entered.
                    if (adapter == null || adapter.getContentCount((ParallaxState) null) == 0) {
                        Toast.makeText(mContext, R.string.empty_favorite_game, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The footer and labels are updated first, then the adapter switches mode.
                    if (((FavoriteGameAdapter) adapter).isSelectMode()) {
                        hideEditMode();
                        ((FavoriteGameAdapter) adapter).exitSelectMode();
                    } else {
                        showEditMode();
                        ((FavoriteGameAdapter) adapter).enterSelectMode();
                    }
                }
            });
        }
    }

    @Override protected String getUrl() {
        return ApiUrls.collectionUrl;
    }

    @Override protected RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        // The first load always asks for page 1, whatever pageIndex holds; later loads ask for
        // pageIndex + 1.
        params.put("page", presenter.isFirstLoad() ? 1 : pageIndex + 1);
        return params;
    }

    /**
     * Edit mode starts with nothing selected, so remove starts disabled and the toggle reads
     * select-all until the selection listener updates them.
     */
    public void showEditMode() {
        View actionBarView = getSupportActionBar().getCustomView();
        TextView actionTitle = (TextView) actionBarView.findViewById(R.id.tv_action_title);
        footView.setVisibility(View.VISIBLE);
        actionTitle.setText(R.string.complete);
        removeView.setEnabled(false);
        ((TextView) selectAllView).setText(R.string.select_all);
    }

    /**
     * Leaving edit mode also hides the edit action when deletions have emptied the list; this
     * reads adapter without a null check, so it expects createAdapter to have run.
     */
    public void hideEditMode() {
        View actionBarView = getSupportActionBar().getCustomView();
        TextView actionTitle = (TextView) actionBarView.findViewById(R.id.tv_action_title);
        actionTitle.setText(R.string.edit);
        footView.setVisibility(View.GONE);
        if (adapter.getContentCount((ParallaxState) null) == 0) {
            actionBarView.findViewById(R.id.view_action).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the empty-state view with the no-favorites text, an image, and a button that opens the
     * home tab.
     */
    @Override public void onBindEmptyView(View emptyView) {
        if (emptyView != null) {
            final TextView text = (TextView) emptyView.findViewById(R.id.tv_empty_view);
            text.setText(R.string.empty_favorite_game);

            final ImageView image = (ImageView) emptyView.findViewById(R.id.image);
            image.setImageResource(R.mipmap.empty_data_collect);

            final Button button = (Button) emptyView.findViewById(R.id.button);
            button.setVisibility(View.VISIBLE);
            button.setText(R.string.play_the_game);
            button.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    AppUtils.openHomeTab(mContext);
                }
            });
        }
    }

}
