/*
 * Drives the account list screen: a user header at position 0, followed by a fixed menu of seven
 * rows built once in the constructor. Each menu row carries its own icon, title and click handler,
 * and every handler sends a logged-out user to LoginActivity first. The header shows nickname,
 * avatar and gold-coin balance when logged in, and a sign-in prompt otherwise. Each bind of a
 * logged-in header starts loadGoldCoins, whose response stores goldCoins and writes the balance
 * straight into the header holder. A scroll listener calls updateHeaderOffset with the list's
 * scroll offset once onCreateViewHolder has captured clipWrapper from the header layout.
 */
package com.brilazo.youlaohu.h5gamebox.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import com.appkefu.lib.interfaces.KFAPIs;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.account.activity.BindPhoneActivity;
import com.brilazo.youlaohu.h5gamebox.account.activity.LoginActivity;
import com.brilazo.youlaohu.h5gamebox.account.activity.UserPageActivity;
import com.brilazo.youlaohu.h5gamebox.account.model.UserInfo2;
import com.brilazo.youlaohu.h5gamebox.activity.BalanceActivity;
import com.brilazo.youlaohu.h5gamebox.activity.FavoriteGameActivity;
import com.brilazo.youlaohu.h5gamebox.activity.MyGiftPacketActivity;
import com.brilazo.youlaohu.h5gamebox.activity.MyRedPackgetActivity;
import com.brilazo.youlaohu.h5gamebox.activity.PlayHistoryActivity;
import com.brilazo.youlaohu.h5gamebox.activity.RechargeRecoredActivity;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ClipLinearWrapper;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.util.ListUtils;
import com.brilazo.youlaohu.h5gamebox.holder.SettingItemViewHolder;
import com.brilazo.youlaohu.h5gamebox.holder.UserInfoViewHolder;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.recharge.RechargeBiActivity;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.brilazo.youlaohu.h5gamebox.thirdparty.image.PicassoHelper;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineAdapter extends RecyclerView.Adapter {

    private final String logTag = "MineRecyclerViewAdapter";
    /**
     * Menu rows in display order. Adapter position p maps to items[p - 1] because the header takes
     * position 0.
     */
    List<MenuItem2> items;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Never changed in this class, so the header is always present and counts as one extra row.
     */
    private boolean showHeader = true;

    private String coinText = "0";
    private RecyclerView recyclerView;
    /**
     * Set only when the header holder is created and null until then, which the scroll listener
     * checks before moving it.
     */
    private ClipLinearWrapper clipWrapper;

    /**
     * Last coin count from the server. It stays 0 until a request succeeds and is shown on the
     * next bind of a logged-in header.
     */
    private int goldCoins = 0;
    private String balanceText = "0";
    private Drawable defaultAvatar;

    private int colorPrimary;

    public MineAdapter(final Activity context, RecyclerView recyclerView) {
        this.activity = context;
        this.recyclerView = recyclerView;
        this.inflater = LayoutInflater.from(context);
        items = new ArrayList<>();

        // Every menu icon is drawn 24dp square, with black and its own accent color passed to
        // createPictureDrawable.
        int sideLength = AppUtils.dpToPx(context, 24);

        final MenuItem2 favoriteItem = new MenuItem2();
        favoriteItem.icon = PictureDrawables.createPictureDrawable(context, R.raw.ic_mine_like_24px,
                Color.BLACK, Color.parseColor("#ff7380"), sideLength, sideLength);
        favoriteItem.title = context.getString(R.string.my_favorite);
        favoriteItem.detail = "";
        favoriteItem.subtitle = "";
        favoriteItem.tag = "tag_duobao_record";
        favoriteItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same gate as every other item: without a login the user goes to
                // LoginActivity instead of the target screen.
                if (!AccountManager.isLoggedIn(context)) {
                    LoginActivity.start(context);
                } else {
                    FavoriteGameActivity.start(context);
                }
            }
        };

        MenuItem2 historyItem = new MenuItem2();
        historyItem.icon = PictureDrawables.createPictureDrawable(context, R.raw.ic_mine_lately_24px,
                Color.BLACK, Color.parseColor("#ffda44"), sideLength, sideLength);
        historyItem.title = context.getString(R.string.play_history);
        historyItem.detail = "";
        historyItem.subtitle = "";
        historyItem.tag = "tag_red";
        historyItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountManager.isLoggedIn(context)) {
                    LoginActivity.start(context);
                } else {
                    PlayHistoryActivity.start(context);
                }
            }
        };

        MenuItem2 giftPacketItem = new MenuItem2();
        giftPacketItem.icon = PictureDrawables.createPictureDrawable(context, R.raw.ic_mine_coupon_24px,
                Color.BLACK, Color.parseColor("#b680f4"), sideLength, sideLength);
        giftPacketItem.title = context.getString(R.string.my_gift_packet);
        giftPacketItem.detail = "";
        giftPacketItem.subtitle = "";
        giftPacketItem.indented = false;
        giftPacketItem.tag = "tag_shwo";
        giftPacketItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountManager.isLoggedIn(context)) {
                    LoginActivity.start(context);
                } else {
                    MyGiftPacketActivity.start(activity);
                }
            }
        };

        MenuItem2 consumeItem = new MenuItem2();
        consumeItem.icon = PictureDrawables.createPictureDrawable(context, R.raw.ic_mine_balance_24px,
                Color.BLACK, Color.parseColor("#f7b52c"), sideLength, sideLength);
        consumeItem.title = context.getString(R.string.consume_detail);
        consumeItem.detail = "";
        consumeItem.subtitle = "";
        consumeItem.indented = false;
        consumeItem.tag = "tag_recharge_record";
        consumeItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountManager.isLoggedIn(context)) {
                    LoginActivity.start(context);
                } else {
                    BalanceActivity.start(context);
                }
            }
        };

        MenuItem2 rechargeRecordItem = new MenuItem2();
        rechargeRecordItem.icon = PictureDrawables.createPictureDrawable(context, R.raw.ic_mine_notes_24px,
                Color.BLACK, Color.parseColor("#3cb2ef"), sideLength, sideLength);
        rechargeRecordItem.title = context.getString(R.string.recharge_record);
        rechargeRecordItem.detail = "";
        rechargeRecordItem.subtitle = "";
        rechargeRecordItem.tag = "tag_get";
        rechargeRecordItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountManager.isLoggedIn(context)) {
                    LoginActivity.start(context);
                } else {
                    RechargeRecoredActivity.start(activity);
                }
            }
        };

        MenuItem2 myReadPacketItem = new MenuItem2();
        myReadPacketItem.icon = PictureDrawables.createPictureDrawable(context, R.raw.ic_mine_hongbao_24px,
                Color.BLACK, Color.parseColor("#f86161"), sideLength, sideLength);
        myReadPacketItem.title = context.getString(R.string.my_red_packet);
        myReadPacketItem.detail = "";
        myReadPacketItem.subtitle = "";
        myReadPacketItem.indented = true;
        myReadPacketItem.tag = "tag_get";
        myReadPacketItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountManager.isLoggedIn(context)) {
                    LoginActivity.start(context);
                } else {
                    MyRedPackgetActivity.start(activity);
                }
            }
        };

        MenuItem2 customerServiceItem = new MenuItem2();
        customerServiceItem.icon = PictureDrawables.createPictureDrawable(context, R.raw.ic_mine_service_24px,
                Color.BLACK, Color.parseColor("#70b5ff"), sideLength, sideLength);
        customerServiceItem.title = context.getString(R.string.my_kefu);
        customerServiceItem.detail = "";
        customerServiceItem.subtitle = "";
        customerServiceItem.indented = true;
        customerServiceItem.tag = "tag_get";
        customerServiceItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountManager.isLoggedIn(context)) {
                    LoginActivity.start(context);
                } else {
                    // For a logged-in user this opens BindPhoneActivity with 2 when the account's
                    // loaded flag is true. Otherwise it starts a chat through KFAPIs, passing the
                    // user's avatar URL.
                    if(AccountManager.getUserInfo(context).loaded) {
                        BindPhoneActivity.start(context,2);
                    }else {
                        KFAPIs.startChat(context, "YOUR_KEFU_WORKGROUP", "客服小秘书", null, false, 15, null, AccountManager.getUserInfo(context).avatarUrl, false, false, null);
                    }
                }
            }
        };


        // The order of adding sets the screen order, which differs from creation order. The
        // indented flag ends a group, so the rows split into history, favorite, gift packet and
        // customer service, then recharge record, consume detail and red packet; gift packet and
        // consume detail keep their divider.
        items.add(historyItem);
        items.add(favoriteItem);
        items.add(giftPacketItem);
        items.add(customerServiceItem);
        items.add(rechargeRecordItem);
        items.add(consumeItem);
        items.add(myReadPacketItem);


        // computeVerticalScrollOffset is the list's total scroll, so the header is moved by how
        // far the list has scrolled from the top.
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(clipWrapper!=null){
                    updateHeaderOffset((float) recyclerView.computeVerticalScrollOffset());
                }
            }
        });



        defaultAvatar = activity.getResources().getDrawable(R.mipmap.ic_face_default_64dp);
        colorPrimary = activity.getResources().getColor(R.color.colorPrimary);
    }

    @Override
    public int getItemCount() {
        // With the header shown and seven menu items this returns 8.
        return ListUtils.sizeOf(items) + (showHeader ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the header and occurs only at position 0; every other position is type 2. So
        // position 0 gives 1 and position 3 gives 2.
        return (!showHeader || position != 0) ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        if (1 == viewType) {
            View v;
            // Inflating with a null parent drops the root's layout params, so full width and
            // wrapped height are set just below.
            v = inflater.inflate(R.layout.mine_first_layout_2, null);

            // The header's user_view is kept so updateHeaderOffset can move and clip it during
            // scrolls.
            clipWrapper = (ClipLinearWrapper) v.findViewById(R.id.user_view);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(layoutParams);

            holder = new UserInfoViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.mine_item_layout, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(layoutParams);

            holder = new SettingItemViewHolder(v);
        }

        return holder;
    }


    // Moves the header down by the scroll offset and clips the part that has scrolled away.
    public void updateHeaderOffset(float yOffset) {
        // With a ratio of 1 the header moves down exactly as far as the list scrolled up, so it
        // holds still on screen. A scroll offset of 120 px gives a translation of 120 and passes
        // 120 to setClipY.
        float ratio = 1f;
        float tX = 0;
        float tY = ratio * yOffset;
        // setTranslationY needs API 11, so older releases get a zero-length TranslateAnimation
        // whose fillAfter keeps the shifted position after it ends.
        if (Build.VERSION.SDK_INT >= 11) {
            clipWrapper.setTranslationY(tY);
        } else {
            TranslateAnimation anim = new TranslateAnimation(tX, tX, tY, tY);
            anim.setFillAfter(true);
            anim.setDuration(0);
            clipWrapper.startAnimation(anim);
        }
        clipWrapper.setClipY(Math.round(tY));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (UserInfoViewHolder.class.isInstance(holder)) {
            final UserInfoViewHolder userInfoHolder = (UserInfoViewHolder) holder;

            // The recharge button is wired on every bind and checks login when tapped, not when
            // bound.
            userInfoHolder.getRechargeButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!AccountManager.isLoggedIn(activity)) {
                        LoginActivity.start(activity);
                    } else {
                        RechargeBiActivity.launch(activity);
                    }
                }
            });


            // Login state is read at bind time, so the header only reflects a login or logout once
            // it is bound again.
            if (AccountManager.isLoggedIn(activity)) {
                UserInfo2 userInfo2 = AccountManager.getUserInfo(activity);


                userInfoHolder.getNicknameView().setText(userInfo2.nickname);

                PicassoHelper.load2(activity, userInfo2.avatarUrl, R.mipmap.ic_face_default_48dp,
                        userInfoHolder.getAvatarView());


                View v = userInfoHolder.itemView.findViewById(R.id.user_view);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserPageActivity.start(activity);
                    }
                });

                // The balance first shows the cached goldCoins, formatted into the balance string
                // and passed with a color to highlightParentheses. loadGoldCoins then refreshes
                // it.
                Resources resources = activity.getResources();
                String balance = resources.getString(R.string.balance, "" + goldCoins);
                CharSequence text = AppUtils.highlightParentheses(balance, Color.parseColor("#C55757"));
                userInfoHolder.getBalanceView().setText(text);

                loadGoldCoins();
            } else {
                // A logged-out header shows the default face and a sign-in prompt that opens
                // LoginActivity on tap. Its balance is 0 regardless of goldCoins.
                Picasso.with(activity).load(R.mipmap.ic_face_default_48dp).into(userInfoHolder.getAvatarView());

                userInfoHolder.getNicknameView().setText(R.string.sign_in_now);

                View v = userInfoHolder.itemView.findViewById(R.id.user_view);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginActivity.start(activity);
                    }
                });

                String balance = activity.getResources().getString(R.string.balance, "0");
                CharSequence text = AppUtils.highlightParentheses(balance, Color.parseColor("#C90000"));
                userInfoHolder.getBalanceView().setText(text);
            }
        } else {
            // Menu rows sit after the header, so position 1 reads items[0].
            int position2 = position - 1;

            final MenuItem2 item = items.get(position2);

            int margin = AppUtils.dpToPx(activity, 8);

            final SettingItemViewHolder itemView = (SettingItemViewHolder) holder;

            itemView.getTitleView().setText(item.title);

            // Only the first menu row gets the 8dp gap under the header. Other rows reset it to
            // zero, so a recycled holder does not keep the gap.
            if (position2 == 0) {
                itemView.setTopSpace(AppUtils.dpToPx(activity, 8.0f));
            } else {
                itemView.setTopSpace(0);
            }

            // Layer types exist only from API 11, so the software layer is requested only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                itemView.getIconView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            itemView.getIconView().setImageDrawable(item.icon);


            // Every tag used by the menu clears the subtitle, so a recycled row never keeps text
            // from another item.
            if ("tag_duobao_record".equals(item.tag)) {
                itemView.getSubtitleView().setText("");
            } else if ("tag_red".equals(item.tag)) {
                itemView.getSubtitleView().setText("");
            } else if ("tag_gold".equals(item.tag)) {
                itemView.getSubtitleView().setText("");
            } else if ("tag_recharge_record".equals(item.tag)) {
                itemView.getSubtitleView().setText("");
            } else if ("tag_shwo".equals(item.tag)) {
                itemView.getSubtitleView().setText("");
            } else if ("tag_get".equals(item.tag)) {
                itemView.getSubtitleView().setText("");
            }

            View view = itemView.itemView.findViewById(R.id.item_body);
            View divider = itemView.itemView.findViewById(R.id.divider);
            divider.getLayoutParams();
            // Indented items end a group with 8dp below and no divider; the others get 0 space and
            // a visible divider. Both branches set both values because a recycled holder may carry
            // either state.
            if (item.indented) {
                itemView.setBottomSpace(AppUtils.dpToPx(activity, 8));
                divider.setVisibility(View.GONE);
            } else {
                itemView.setBottomSpace(AppUtils.dpToPx(activity, 0));
                divider.setVisibility(View.VISIBLE);
            }

            // Only the right side of the body gets the 8dp margin. Setting all four sides also
            // clears any left, top or bottom padding.
            view.setPadding(0, 0, margin, 0);

            // The item is looked up from position when tapped, and its handler runs only if one is
            // set.
            itemView.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuItem2 item = items.get(position - 1);
                    if (item.clickListener != null) {
                        item.clickListener.onClick(v);
                    }
                }
            });
        }
    }


    /**
     * Fetches the current coin count and shows it in the header.
     */
    public void loadGoldCoins() {
        String tag = "get_gold";
        // The same tag is passed to cancelRequestByTag here and to HttpClient.get below, tying
        // each new request to the one sent before it.
        HttpClient.cancelRequestByTag(tag);

        String url = ApiUrls.baseUrl + "app/profile/goldcoin/";

        HttpClient.get(activity, url, null, new AsyncHttpResponseHandler() {

            // Failures are ignored, so goldCoins and the shown balance keep their previous values.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A missing or empty body leaves everything unchanged.
                if (responseBody == null || responseBody.length <= 0) {
                    return;
                }

                String resString = new String(responseBody);
                JSONObject rawJson = null;

                try {
                    rawJson = new JSONObject(resString);

                    // The body must be an object with a boolean status and, when status is true, a
                    // data object holding an int goldcoin. A missing key or wrong type throws
                    // JSONException, which is printed and leaves goldCoins unchanged.
                    if (rawJson.getBoolean("status")) {
                        JSONObject data = rawJson.getJSONObject("data");
                        goldCoins = data.getInt("goldcoin");

                        Resources resources = activity.getResources();
                        String balance = resources.getString(R.string.balance, "" + goldCoins);
                        CharSequence text = AppUtils.highlightParentheses(balance, Color.parseColor("#e55757"));
                        // The header holder is updated directly instead of notifying the adapter,
                        // since a rebind of a logged-in header would call loadGoldCoins again.
                        // When position 0 is not laid out the lookup yields no UserInfoViewHolder
                        // and the update is skipped, but the stored goldCoins still shows on the
                        // next bind.
                        RecyclerView.ViewHolder headerHolder = recyclerView.findViewHolderForAdapterPosition(0);
                        if (headerHolder instanceof UserInfoViewHolder) {
                            ((UserInfoViewHolder) headerHolder).setBalance(text);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, tag);
    }

    /**
     * One menu row: what to draw, which subtitle rule its tag selects, and what a tap does.
     */
    class MenuItem2 {
        Drawable icon;
        String tag;
        String subtitle;
        String title;
        String detail;
        View.OnClickListener clickListener;
        // Last item of a group: extra bottom space and no divider.
        boolean indented = false;
    }
}
