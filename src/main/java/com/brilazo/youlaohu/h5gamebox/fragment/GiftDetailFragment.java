/*
 * Shows the details of one gift package. The gift id from the arguments is sent to the gift detail
 * endpoint, and parseResponse builds a header section, two read-me sections and an optional titled
 * list of related gifts. onDataLoaded keeps the parsed header gift, passes it with the share link
 * to a hosting ActionCallback, and updates the bottom buttons. The receive button claims a code,
 * or takes the pickup path when none remain, through RequestManager. The fragment is a
 * RequestManager listener from onCreate to onDestroy, so onResult can adjust counts when a code
 * for this gift arrives. The play and open buttons launch the gift's game through GameLauncher.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.GameLauncher;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.account.activity.LoginActivity;
import com.brilazo.youlaohu.h5gamebox.activity.ActionCallback;
import com.brilazo.youlaohu.h5gamebox.model.gift.GiftDetailHeadSection;
import com.brilazo.youlaohu.h5gamebox.model.gift.GiftItem;
import com.brilazo.youlaohu.h5gamebox.model.gift.GiftSection;
import com.brilazo.youlaohu.h5gamebox.model.gift.ReadMeSection;
import com.brilazo.youlaohu.h5gamebox.model.section.StickyTitleSection;
import com.brilazo.youlaohu.h5gamebox.adapter.GiftDetailAdapter;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.request.RequestManager;
import com.brilazo.youlaohu.h5gamebox.request.ResultListener;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PageResult;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;
import com.brilazo.youlaohu.h5gamebox.thirdparty.holder.ValueHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftDetailFragment extends BaseRefreshListFragment<ValueHolder> implements ResultListener {
    /**
     * Holds the header gift from the latest onDataLoaded and stays null before it; the click
     * handlers check for that null.
     */
    private GiftItem gift;
    private String giftId;
    private final String title = "礼包详情";

    /**
     * The three buttons are looked up in onViewCreated; refreshButtons switches between receive
     * and open, and clicks act on the gift field.
     */
    private Button receiveButton;
    private Button playButton;
    private Button openButton;
    /**
     * Set in onAttach only when the host context implements ActionCallback; otherwise it stays
     * null and onDataLoaded skips the call.
     */
    ActionCallback callback;

    public static GiftDetailFragment newInstance(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("gift_id", id);
        GiftDetailFragment fragment = new GiftDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the root element's layout_* attributes are not
        // applied.
        return inflater.inflate(R.layout.fragment_gift_detail, null);
    }

    @Override
    protected RequestParams buildRequestParams() {
        RequestParams params = new RequestParams();
        // Only the gift id is sent, with no page number, so each load fetches the whole detail at
        // once.
        params.put("id", giftId);
        return params;
    }

    @Override
    public PagedListAdapter createAdapter(Activity activity, RecyclerView recyclerView, View
            headerView, View footerView) {
        dataAdapter = new GiftDetailAdapter(activity, recyclerView, headerView, footerView);
        return dataAdapter;
    }


    /**
     * Adds the share link, header gift and server time to the page result. onDataLoaded casts its
     * argument to this type, so parseResponse must keep returning it.
     */
    class GiftDetailResult extends PageResult<ValueHolder> {
        private String shareLink;
        GiftItem gift;
        long currentTime;

        public String getShareLink() {
            return shareLink;
        }

        public void setCurrentTime(long currentTime) {
            this.currentTime = currentTime;
        }

        public void setGift(GiftItem gift) {
            this.gift = gift;
        }

        public void setShareLink(String shareLink) {
            this.shareLink = shareLink;
        }

        public GiftItem getGift() {
            return gift;
        }

    }

    /**
     * Sections are built only when the top-level status is true. Any required key that is missing
     * (sharelink, giftArr, relative_gift and most gift fields) makes the getters throw
     * JSONException.
     */
    @Override
    protected PageResult<ValueHolder> parseResponse(String responseString) throws JSONException {
        GiftDetailResult result = new GiftDetailResult();
        JSONObject json = new JSONObject(responseString);
        result.setSuccess(json.getBoolean("status"));
        result.setPageSize(json.getInt("code"));
        result.setMessage(json.getString("msg"));
        if (result.isSuccess()) {

            List<ValueHolder> datas = new ArrayList<ValueHolder>();
            JSONObject data = json.getJSONObject("data");
            result.setShareLink(data.getString("sharelink"));
            String imgprefix = null;
            if (!data.isNull("img_prefix")) {
                imgprefix = data.getString("img_prefix");
            }
            // As in the game list, "imageurl" overrides "img_prefix", and the chosen prefix is
            // prepended to every logo.
            if (!data.isNull("imageurl")) {
                imgprefix = data.getString("imageurl");
            }


            JSONObject giftJson = data.getJSONObject("giftArr");
            GiftItem headerGift = new GiftItem();
            headerGift.setId(giftJson.getString("id"));
            headerGift.setTitle(giftJson.getString("name"));
            headerGift.setGameId(giftJson.getString("gid"));
            headerGift.setLogo(imgprefix + giftJson.getString("logo"));
            headerGift.setCode(giftJson.getString("code"));
            headerGift.setTotal(giftJson.getInt("total"));
            headerGift.setRemaining(giftJson.getInt("surplus"));
            // The JSON "surplus" is stored as remaining, and GiftItem's surplus becomes total
            // minus remaining: total 100 with surplus 30 gives remaining 30 and surplus 70.
            headerGift.setSurplus(giftJson.getInt("total") - headerGift.getRemaining());
            headerGift.setContent(giftJson.getString("content"));
            // Start and end times arrive in seconds and are stored in milliseconds, so 60 becomes
            // 60000.
            headerGift.setStartTime(giftJson.getLong("starttime") * 1000);
            headerGift.setEndTime(giftJson.getLong("endtime") * 1000);
            headerGift.setUrl(giftJson.getString("game_url"));
            if (!giftJson.isNull("status")) {
                headerGift.setStatus(giftJson.getInt("status"));
            }
            if (!giftJson.isNull("oid")) {

            }
            // The server time is also converted from seconds to milliseconds, to match the gift's
            // start and end times.
            result.setCurrentTime(giftJson.getLong("current_time") * 1000);
            // This overrides the top-level status: the result counts as successful only when the
            // gift's status is 1; a null status leaves the top-level status in place.
            result.setSuccess(giftJson.isNull("status") || giftJson.getInt("status") == 1);
            result.setGift(headerGift);
            // The head section is always added first, so it sits at adapter position 0, the row
            // that onResult redraws.
            GiftDetailHeadSection headSection = new GiftDetailHeadSection();
            headSection.setGift(headerGift);
            datas.add(headSection);
            ReadMeSection startDetailSection = new ReadMeSection();
            startDetailSection.setMessage("礼包内容");
            startDetailSection.setValue(headerGift.getContent());
            datas.add(startDetailSection);

            ReadMeSection howUse = new ReadMeSection();
            howUse.setMessage("使用方法");
            howUse.setValue(giftJson.getString("readme"));
            datas.add(howUse);

            // The sticky title is added only when there is at least one related gift, so an empty
            // array adds no title and no gift rows.
            JSONArray array = data.getJSONArray("relative_gift");
            if (array.length() > 0) {
                StickyTitleSection section = new StickyTitleSection();
                section.setMessage(activity.getResources().getString(R.string.relative_gift));
                datas.add(section);
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject giftObject = array.optJSONObject(i);
                GiftItem gift = new GiftItem();
                gift.setId(giftObject.getString("id"));
                gift.setTitle(giftObject.getString("name"));
                gift.setGameId(giftObject.getString("gid"));
                gift.setLogo(imgprefix + giftObject.getString("logo"));
                gift.setCode(giftObject.getString("code"));
                gift.setTotal(giftObject.getInt("total"));
                gift.setRemaining(giftObject.getInt("surplus"));
                gift.setSurplus(giftObject.getInt("total") - gift.getRemaining());
                gift.setContent(giftObject.getString("content"));
                gift.setStartTime(giftObject.getLong("starttime") * 1000);
                gift.setEndTime(giftObject.getLong("endtime") * 1000);
                // Related gifts take the header gift's display URL instead of reading their own
                // game_url.
                gift.setUrl(headerGift.getDisplayUrl());
                if (!giftObject.isNull("status")) {
                    gift.setStatus(giftObject.getInt("status"));
                }
                GiftSection section = new GiftSection();
                section.setGift(gift);
                datas.add(section);
            }

            result.setItems(datas);
        }
        return result;
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.giftDetailUrl;
    }


    /**
     * Called back by RequestManager; a returned code for this screen's gift means one was
     * claimed, so the local counts move by one.
     */
    @Override
    public void onResult(GiftItem gift) {
        // The id must match this screen's gift, and a display code must be present; other results
        // are ignored.
        if (gift != null && this.gift != null && TextUtils.equals(gift.getId(), this.gift.getId())
                && !TextUtils.isEmpty(gift.getDisplayCode())) {
            // Counts move only while some remain, so remaining never drops below zero: 5 remaining
            // and 95 surplus become 4 and 96.
            if (this.gift.getRemaining() > 0) {
                this.gift.setRemaining(this.gift.getRemaining() - 1);
                this.gift.setSurplus(this.gift.getSurplus() + 1);
            }
            refreshButtons();
            // Position 0 is the head section that parseResponse adds first, so only the header row
            // is redrawn.
            dataAdapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onDataLoaded(PageResult pageResult, boolean refresh) {
        super.onDataLoaded(pageResult, refresh);
        if (pageResult != null) {
            // The cast relies on parseResponse having produced a GiftDetailResult.
            GiftDetailResult result = (GiftDetailResult) pageResult;
            if (callback != null) {
                // The callback gets the new gift and share link before the gift field is replaced.
                callback.onActionChosen(result.getGift(), result.getShareLink());
            }
            // The gift field is what the buttons, onResult and refreshButtons work on from here
            // on.
            gift = result.getGift();
            refreshButtons();
        }
    }

    /**
     * Returns the adapter's header image, or null before the adapter exists.
     */
    public Bitmap getShareBitmap() {
        if (dataAdapter != null) return ((GiftDetailAdapter) dataAdapter).getHeaderImage();
        return null;
    }

    /**
     * Without a code, the receive button shows the receive label while some remain, and otherwise
     * the pickup label and background. Once a code is held, receive and play are hidden and only
     * the open button shows. Both gift and the buttons must already be set.
     */
    void refreshButtons() {
        if (TextUtils.isEmpty(gift.getCode())) {
            receiveButton.setVisibility(View.VISIBLE);
            if (gift.getRemaining() > 0) {
                receiveButton.setText(R.string.receive_gift);
            } else {
                receiveButton.setText(R.string.pickup_gift);
                receiveButton.setBackgroundResource(R.drawable.bg_btn_pickup_gift);
            }
        } else {
            receiveButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            openButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement ActionCallback still work; they just get no callback.
        if (ActionCallback.class.isInstance(context)) {
            callback = (ActionCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments from newInstance; a missing id falls back to an empty string, which is
        // still sent as the id parameter.
        giftId = getArguments().getString("gift_id", "");
        setHasOptionsMenu(true);
        // Pairs with removeListener in onDestroy, so onResult is delivered for the whole life of
        // the fragment.
        RequestManager.getInstance(activity).addListener(this);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.game_detail_menu, menu);
        // The share icon is drawn from a raw picture as a 24 dp square in the light toolbar title
        // colour, and the favourite action from the shared menu is hidden.
        int size = AppUtils.dpToPx(activity, 24.0F);
        int color = getResources().getColor(R.color.toolbar_title_color_light);
        PictureDrawable pd = PictureDrawables.createPictureDrawable(activity, R.raw.ic_share_24px,
                Color.BLACK, color, size, size);
        menu.findItem(R.id.action_share).setIcon(pd);
        menu.findItem(R.id.action_favorite).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestManager.getInstance(activity).removeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        receiveButton = ((Button) view.findViewById(R.id.btn_receive));
        playButton = ((Button) view.findViewById(R.id.btn_play));
        // btn_play_2 is the open button that refreshButtons shows once a code is held.
        openButton = ((Button) view.findViewById(R.id.btn_play_2));
        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing before the first load or once a code is held; users who are
                // not logged in are sent to login first.
                if (gift == null) {
                    return;
                }
                if (TextUtils.isEmpty(gift.getCode())) {
                    if (!AccountManager.isLoggedIn(activity)) {
                        LoginActivity.start(activity);
                    } else if (gift.getRemaining() > 0) {
                        // Both callbacks show the received dialog and update the adapter's header
                        // gift. refreshButtons then reads this fragment's gift field, not the gift
                        // passed to the callback.
                        RequestManager.getInstance(activity).sendRequestWithCallback(gift, AccountManager
                                .getUid(activity), new RequestManager.ResponseCallback() {
                            @Override
                            public void onResponse(GiftItem gift) {
                                GiftReceivedDialog.show(getChildFragmentManager(), gift);
                                ((GiftDetailAdapter) dataAdapter).setHeaderGift(gift);
                                refreshButtons();
                            }
                        });
                    } else {
                        RequestManager.getInstance(activity).sendPickupRequest(gift, AccountManager.getUid(activity),
                                new RequestManager.ResponseCallback() {
                                    @Override
                                    public void onResponse(GiftItem gift) {
                                        GiftReceivedDialog.show(getChildFragmentManager(), gift);
                                        ((GiftDetailAdapter) dataAdapter).setHeaderGift(gift);
                                        refreshButtons();
                                    }
                                });
                    }
                }
            }
        });
        // Play and open share one listener, so both launch the same game.
        playButton.setOnClickListener(clickListener);
        openButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // gift is null until the first load finishes, so a click before then is ignored.
            if (gift == null) {
                return;
            }
            // Every launch argument comes from the gift loaded last, including its display URL.
            GameLauncher.launch(activity, gift.isChecked(), gift.getNote(), gift.getDisplayUrl(),
                    gift.isEnabled());
        }
    };
}
