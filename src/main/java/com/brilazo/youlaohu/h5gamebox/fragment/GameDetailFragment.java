/*
 * Loads one game's detail with a request whose only parameter is the id given to newInstance, and
 * splits the reply into list sections and extra data for the host. parseResponse builds a
 * GameDetailResult whose items are, in order, a picture section, an intro section, a notice header
 * when notices exist, and one announcement section per notice. Game info, collected flag, gifts
 * and share link travel alongside in the same result. getRequestUrl, buildRequestParams and
 * parseResponse are the overrides that supply the request and parsing to BaseRefreshListFragment.
 * onDataLoaded and onLoadError forward the outcome to the hosting context when it implements
 * DataCallback.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.model.ApkGame;
import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.model.OrderRecord;
import com.brilazo.youlaohu.h5gamebox.model.detail.AnnounceSection;
import com.brilazo.youlaohu.h5gamebox.model.detail.GameDetailPicSection;
import com.brilazo.youlaohu.h5gamebox.model.detail.GameIntroSection;
import com.brilazo.youlaohu.h5gamebox.model.gift.GiftItem;
import com.brilazo.youlaohu.h5gamebox.model.section.StickyTitleSection;
import com.brilazo.youlaohu.h5gamebox.activity.DataCallback;
import com.brilazo.youlaohu.h5gamebox.adapter.GameDetailAdapter;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider.ColorDivider;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider.MarginDecoration;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PageResult;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;
import com.brilazo.youlaohu.h5gamebox.thirdparty.holder.ValueHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameDetailFragment extends BaseRefreshListFragment<ValueHolder> {

    /**
     * Set in onCreate from the game_id argument and sent as the id request parameter.
     */
    private String gameId;
    /**
     * Host context seen as a DataCallback; it stays null unless onAttach finds the context
     * implements that interface.
     */
    private DataCallback listener;

    /**
     * The only place the game_id argument is set. onCreate reads the arguments without a null
     * check, so the fragment should be created through this method.
     */
    public static GameDetailFragment newInstance(String gameId) {
        final Bundle args = new Bundle();
        args.putString("game_id", gameId);
        GameDetailFragment fragment = new GameDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected RequestParams buildRequestParams() {
        // Sends only the game id, which is still null if this runs before onCreate.
        final RequestParams params = new RequestParams();
        params.put("id", gameId);
        return params;
    }

    @Override
    public PagedListAdapter<ValueHolder> createAdapter(Activity activity, RecyclerView recyclerView,
                                                      View headerView, View footerView) {

        dataAdapter = new GameDetailAdapter(activity, recyclerView, headerView, footerView);
        return dataAdapter;
    }

    @Override
    protected PageResult<ValueHolder> parseResponse(String response) throws JSONException {
        final JSONObject json = new JSONObject(response);
        GameDetailResult result = new GameDetailResult();
        result.setSuccess(json.getBoolean("status"));
        result.setPageSize(json.getInt("code"));
        result.setMessage(json.getString("msg"));
        if (result.isSuccess()) {

            final List<ValueHolder> items = new ArrayList<>();
            JSONObject data = json.getJSONObject("data");
            result.setShareLink(data.getString("sharelink"));
            String imgPrefix = null;
            if (!data.isNull("img_prefix"))
                imgPrefix = data.getString("img_prefix");
            // "imageurl" takes precedence over "img_prefix" when both are present
            if (!data.isNull("imageurl"))
                imgPrefix = data.getString("imageurl");

            GameInfo info = new GameInfo();
            final JSONObject gameObj = data.getJSONObject("game");
            GameInfo gameInfo = null;
            // A non-null apkname decides the concrete type: ApkGame when it is present, plain
            // GameInfo otherwise.
            if (!gameObj.isNull("apkname")) {
                gameInfo = new ApkGame();
            } else {
                gameInfo = new GameInfo();
            }
            gameInfo.setId(gameObj.getString("id"));
            gameInfo.setName(gameObj.getString("name"));
            gameInfo.setIntro(gameObj.getString("intro"));
            String imgPath=gameObj.getString("logo");
            // Same prefix rule as the pictures and notice thumbs below: prefix and path are joined
            // directly with nothing in between.
            gameInfo.setIconUrl(imgPrefix + imgPath);
            gameInfo.setUrl(gameObj.getString("game_url"));
            if (!gameObj.isNull("description"))
                gameInfo.setDescription(gameObj.getString("description"));

            // hasGift is numeric in the reply, and any value above zero counts as true. When the
            // key is absent the GameInfo default stays.
            if (!gameObj.isNull("hasGift"))
                gameInfo.setHasGift(gameObj.getInt("hasGift") > 0);

            // Same test as the type choice above, so gameInfo is an ApkGame whenever this cast
            // runs.
            if (!gameObj.isNull("apkname")) {
                ((ApkGame) gameInfo).setApkName(gameObj.getString("apkname"));
            }
            if (!gameObj.isNull("number"))
                gameInfo.setNumber(gameObj.getInt("number"));
            if (!gameObj.isNull("oid")) {
            }
            info = gameInfo;
            result.setGame(info);
            // collect is required and read as a number, with a value above zero meaning collected.
            result.setCollected(gameObj.getInt("collect") > 0);


            GameDetailPicSection gameDetailPicSection = new GameDetailPicSection();
            // Picture entries keep reply order, and the same list object goes to both the section
            // and the result.
            JSONArray images = gameObj.getJSONArray("pic");
            List<String> picUrls = new ArrayList<>(images.length());
            JSONObject picObj;
            for (int i = 0; i < images.length(); i++) {
                picObj=images.getJSONObject(i);
                // each entry is "url;width;height"
                StringBuilder item=new StringBuilder();
                // Prefix "P/", pic "a.jpg", width 640 and height 360 give "P/a.jpg;640;360".
                item.append(imgPrefix).append(picObj.getString("pic")).append(";");
                item.append(picObj.getString("width")).append(";");
                item.append(picObj.getString("height"));

                picUrls.add(item.toString());
            }
            gameDetailPicSection.setValue(picUrls);
            items.add(gameDetailPicSection);
            result.setPicUrls(picUrls);


            GameIntroSection gameIntroSection = new GameIntroSection();
            // Uses the description, which stays at the GameInfo default when the reply has none.
            gameIntroSection.setValue(info.getDescription());
            items.add(gameIntroSection);


            JSONArray types = gameObj.getJSONArray("type");
            String[] typeArr = new String[types.length()];
            StringBuilder categoryBuilder = new StringBuilder();
            // Types are joined with single spaces and no trailing space: ["RPG", "Card"] gives
            // "RPG Card", and an empty array gives an empty string.
            for (int i = 0; i < types.length(); i++) {
                typeArr[i] = types.getString(i);
                categoryBuilder.append(typeArr[i]);
                if (i < types.length() - 1)
                    categoryBuilder.append(" ");
            }
            info.setCategory(categoryBuilder.toString());
            result.setTypes(typeArr);


            // Gifts reach the host only through the result; they are not added to the list items.
            final JSONArray arr = data.getJSONArray("gift");
            List<GiftItem> giftItems = new ArrayList<>();
            JSONObject jo = null;
            GiftItem giftItem;
            for (int i = 0; i < arr.length(); i++) {
                jo = arr.optJSONObject(i);
                giftItem = new GiftItem();
                giftItem.setId(jo.getString("id"));
                giftItem.setTitle(jo.getString("name"));
                if (!jo.isNull("code"))
                    giftItem.setCode(jo.getString("code"));
                giftItem.setTotal(jo.getInt("total"));
                // The reply's surplus goes to setRemaining, and setSurplus gets total minus it.
                // Total 100 with surplus 30 stores 30 as remaining and 70 as surplus.
                giftItem.setRemaining(jo.getInt("surplus"));
                giftItem.setSurplus(jo.getInt("total") - giftItem.getRemaining());
                giftItem.setContent(jo.getString("content"));
                // Every gift gets the game's url. For a native game each gift is also marked
                // checked and given the game id and native url.
                giftItem.setUrl(info.getUrl());
                if (info.isNativeGame()) {
                    giftItem.setChecked(true);
                    giftItem.setNote(info.getGameId());
                    giftItem.setCustomUrl(info.getNativeUrl());
                }
                giftItems.add(giftItem);
            }
            result.setGifts(giftItems);

            final JSONArray notiArr = data.getJSONArray("notice");
            // The header is added only when there is at least one notice, so a game without
            // notices shows no empty header.
            if (notiArr.length() > 0) {
                StickyTitleSection stickyTitleSection = new StickyTitleSection();
                stickyTitleSection.setMessage(activity.getResources().getString(R.string.systemnotify));
                items.add(stickyTitleSection);
            }
            OrderRecord orderRecord = null;
            JSONObject jon = null;
            for (int i = 0; i < notiArr.length(); i++) {
                jon = notiArr.optJSONObject(i);
                // Notices reuse OrderRecord as a carrier. id, title, description, prefixed thumb,
                // addtime and url go to orderId, productId, status, remark, timestamp and payType
                // respectively.
                orderRecord = new OrderRecord();
                orderRecord.setOrderId(jon.getString("id"));
                orderRecord.setProductId(jon.getString("title"));
                orderRecord.setStatus(jon.getString("description"));
                orderRecord.setRemark(imgPrefix+jon.getString("thumb"));
                orderRecord.setTimestamp(jon.getLong("addtime"));
                orderRecord.setPayType(jon.getString("url"));
                AnnounceSection announceSec = new AnnounceSection();
                announceSec.setValue(orderRecord);
                items.add(announceSec);
            }

            result.setItems(items);
        }
        return result;
    }


    @Override
    public void bindRecyclerView(RecyclerView recyclerView) {
        // Calling this again on the same view would stack a second pair of decorations, since
        // addItemDecoration adds rather than replaces.
        if (recyclerView != null) {
            recyclerView.addItemDecoration(new MarginDecoration());

            recyclerView.addItemDecoration(new ColorDivider(activity));
        }
    }

    @Override
    public void onDataLoaded(PageResult result, boolean inRefreshing) {
        // The cast below relies on parseResponse returning a GameDetailResult. Failed results are
        // filtered first, so they do not reach the host from here.
        super.onDataLoaded(result, inRefreshing);
        if (result != null && result.isSuccess()) {
            final GameDetailResult gameDetailResult = (GameDetailResult) result;
            // Reports success with code 0 and an empty message, along with game, gifts, collected
            // flag and share link.
            if (listener != null)
                listener.onResult(true, 0, "", gameDetailResult.getGame(), gameDetailResult.getGifts(), gameDetailResult.isCollected(),gameDetailResult.getShareLink());
        }
    }

    @Override
    protected String getRequestUrl() {
        return ApiUrls.gameDetailUrl;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        layoutManager = new LinearLayoutManager(activity);
        return layoutManager;
    }

    @Override
    public void onLoadError(String message) {
        // Failure is reported to the host with code -1, the loader's message, null data and an
        // empty share link.
        super.onLoadError(message);
        // listener is only set when the host context implements DataCallback.
        if (listener != null)
            listener.onResult(false, -1, message, null, null, false,"");
    }

    /**
     * Lets the host trigger a full reload through the base class loader.
     */
    public void refresh() {
        dataLoader.reload();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // isInstance also returns false for a null context, so listener stays null then.
        if (DataCallback.class.isInstance(context))
            listener = (DataCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws NullPointerException when the fragment was created without arguments; newInstance
        // always sets them.
        gameId = getArguments().getString("game_id");
    }

    /**
     * Result subclass carrying the data that is not list items. It is an inner, non-static class,
     * so each instance holds a reference to the fragment.
     */
    class GameDetailResult extends PageResult<ValueHolder> {
        private GameInfo game;
        private boolean collected;
        private List<String> picUrls;
        private String[] types;
        private List<GiftItem> gifts;
        private String shareLink;

        public String getShareLink() {
            return shareLink;
        }

        public void setGame(GameInfo game) {
            this.game = game;
        }

        public void setShareLink(String shareLink) {
            this.shareLink = shareLink;
        }

        public void setGifts(List<GiftItem> gifts) {
            this.gifts = gifts;
        }

        public void setCollected(boolean collected) {
            this.collected = collected;
        }

        public void setTypes(String[] types) {
            this.types = types;
        }

        public List<GiftItem> getGifts() {
            return gifts;
        }


        public void setPicUrls(List<String> picUrls) {
            this.picUrls = picUrls;
        }

        public GameInfo getGame() {
            return game;
        }

        public boolean isCollected() {
            return collected;
        }
    }
}
