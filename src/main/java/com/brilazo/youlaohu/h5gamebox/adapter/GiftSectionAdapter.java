/*
 * Shows gifts grouped under expandable game headers. Parent rows show a group's subtitle, icon and
 * gift count, and child rows show one GiftItem each. The items list holds both group wrappers and
 * GiftItem entries, and child binding uses the neighbouring entries to decide its dividers. Code
 * delivery through addGift and the receive button work as in the flat gift list, except that
 * adapter positions from clicks and visible children go through getContentPosition before indexing
 * items. Both constructors register a range listener that collapses or expands a header holder's
 * visuals when that group's children are removed or inserted.
 */
package com.brilazo.youlaohu.h5gamebox.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.util.TextUtil;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.account.activity.LoginActivity;
import com.brilazo.youlaohu.h5gamebox.activity.GiftDetailActivity;
import com.brilazo.youlaohu.h5gamebox.model.gift.GiftItem;
import com.brilazo.youlaohu.h5gamebox.model.gift.GiftPageData;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ParallaxState;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.request.RequestManager;
import com.brilazo.youlaohu.h5gamebox.fragment.GiftReceivedDialog;
import com.brilazo.youlaohu.h5gamebox.holder.GameItemViewHolder;
import com.brilazo.youlaohu.h5gamebox.holder.GiftReceiveViewHolder;
import com.brilazo.youlaohu.h5gamebox.holder.GiftViewHolder;
import com.brilazo.youlaohu.h5gamebox.holder.OnItemClickListener;
import com.brilazo.youlaohu.h5gamebox.thirdparty.expandable.ExpandableRecyclerAdapter;
import com.brilazo.youlaohu.h5gamebox.thirdparty.expandable.model.ExpandableWrapper;
import com.brilazo.youlaohu.h5gamebox.thirdparty.expandable.model.ExpandableGroup;
import com.brilazo.youlaohu.h5gamebox.thirdparty.expandable.holder.ChildViewHolder;
import com.brilazo.youlaohu.h5gamebox.thirdparty.expandable.holder.ParentViewHolder;
import com.brilazo.youlaohu.h5gamebox.thirdparty.image.PicassoHelper;
import com.brilazo.youlaohu.h5gamebox.view.GiftButton;

import java.util.HashMap;
import java.util.Map;

public class GiftSectionAdapter extends ExpandableRecyclerAdapter {
    /**
     * When false, every bound child hides its content view.
     */
    private boolean showTop = true;
    /**
     * In button mode, every receive button is put into its ended state and no row-click handler is
     * attached. The receive-button handler is still set.
     */
    private boolean giftButtonMode = false;
    // gifts whose row was not visible when they arrived; applied on the next bind
    private Map<String, GiftItem> pendingGifts;
    
    public GiftSectionAdapter(Activity activity, RecyclerView recyclerView, View headView, View footView) {
        super(activity, recyclerView, headView, footView);
        
        // The listener gets the adapter position of the group row.
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and
        // isInstance rejects null, so off-screen headers are updated by bindParentViewHolder
        // instead.
        setRangeListener(new ItemRangeListener() {
            @Override
            public void onRangeRemoved(int groupIndex, int groupItemPosition) {
                Class<GameItemViewHolder> clazz = GameItemViewHolder.class;
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(groupItemPosition);
                if (clazz.isInstance(holder)) {
                    GameItemViewHolder gvh = (GameItemViewHolder) holder;
                    gvh.collapse();
                }
            }
    
            @Override
            public void onRangeInserted(int groupIndex, int groupItemPosition) {
                Class<GameItemViewHolder> clazz = GameItemViewHolder.class;
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(groupItemPosition);
                if (clazz.isInstance(holder)) {
                    GameItemViewHolder gvh = (GameItemViewHolder) holder;
                    gvh.expand();
                }
            }
        });
    }
    
    /**
     * This sets the same listener as the other constructor. showTop and button replace the
     * defaults of true and false.
     */
    public GiftSectionAdapter(Activity activity, RecyclerView recyclerView, View headView, View footView, boolean showTop, boolean button) {
        super(activity, recyclerView, headView, footView);
        this.showTop = showTop;
        this.giftButtonMode = button;
        
        setRangeListener(new ItemRangeListener() {
            @Override
            public void onRangeRemoved(int groupIndex, int groupItemPosition) {
                Class<GameItemViewHolder> clazz = GameItemViewHolder.class;
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(groupItemPosition);
                if (clazz.isInstance(holder)) {
                    GameItemViewHolder gvh = (GameItemViewHolder) holder;
                    gvh.collapse();
                }
            }
    
            @Override
            public void onRangeInserted(int groupIndex, int groupItemPosition) {
                Class<GameItemViewHolder> clazz = GameItemViewHolder.class;
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(groupItemPosition);
                if (clazz.isInstance(holder)) {
                    GameItemViewHolder gvh = (GameItemViewHolder) holder;
                    gvh.expand();
                }
            }
        });
    }
    
    /**
     * A child starts a section when the entry just before it in items is not a GiftItem, such as
     * the group wrapper directly above a group's first child.
     */
    private boolean isSectionStart(int position) {
        return !GiftItem.class.isInstance(items.get(position - 1));
    }
    
    /**
     * A child ends its section when it is the last content entry, when the next entry is not a
     * gift, or when the next gift belongs to a different game.
     */
    private boolean isSectionEnd(int position) {
        boolean isEnd = true;
        if (position < (getContentCount((ParallaxState) null) - 1) && GiftItem.class.isInstance(items.get(position + 1))) {
            GiftItem cur = (GiftItem) items.get(position + 1);
            GiftItem top = (GiftItem) items.get(position);
            // Game ids are compared when both are present. If either id is empty, game names are
            // compared instead. For example, two gifts with id "12" keep the divider between them,
            // while an empty id on either side falls back to comparing names.
            if (TextUtils.isEmpty(cur.getGameId()) || TextUtils.isEmpty(top.getGameId())) {
                isEnd = !top.getGameName().equals(cur.getGameName());
            } else {
                isEnd = !top.getGameId().equals(cur.getGameId());
            }
        }
        return isEnd;
    }
    
    /**
     * Same lookup as in the flat list, but adapter positions are mapped through getContentPosition
     * before indexing items. Only GiftReceiveViewHolder children are checked.
     */
    public void addGift(GiftItem gift) {
        int position = -1;
        if (getContentCount((ParallaxState) null) > 0) {
            // find current position which is this gift's view holder
            int visibleCount = recyclerView.getChildCount();
            for (int i = 0; i < visibleCount; i++) {
                Class<GiftReceiveViewHolder> clazz = GiftReceiveViewHolder.class;
                View child = recyclerView.getChildAt(i);
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                if (clazz.isInstance(holder)) {
                    position = recyclerView.getChildAdapterPosition(child);
                    if (position == RecyclerView.NO_POSITION) {
                        continue;
                    }
                    // getContentPosition turns the adapter position into an index into items. The
                    // raw adapter position is kept and later passed to refreshItem.
                    GiftItem giftItem = (GiftItem) items.get(getContentPosition(position));
                    if (giftItem.getId().equals(gift.getId())) {
                        if (giftItem.getRemaining() > 0) {
                            giftItem.setRemaining(giftItem.getRemaining() - 1);
                            giftItem.setSurplus(giftItem.getSurplus() + 1);
                        }
                        giftItem.setCode(gift.getCode());
                        giftItem.setExtraInfo(gift.getExtraInfo());
                        break;
                    } else {
                        // This reset stops a non-matching last child from leaving its position
                        // behind for the refresh below.
                        position = -1;
                    }
                }
            }
        }
        if (position != -1) {
            refreshItem(position);
        } else {
            if (pendingGifts == null) {
                pendingGifts = new HashMap<>();
            }
            // A later code for the same gift id overwrites the earlier pending one.
            pendingGifts.put(gift.getId(), gift);
        }
    }
    
    @Override
    public void bindChildViewHolder(ChildViewHolder holder, int itemPosition, Object data) {
        GiftItem gift = (GiftItem) items.get(itemPosition);
        // The pending code is merged once and only into a gift with no code yet, as in the flat
        // list.
        if (TextUtils.isEmpty(gift.getCode()) && pendingGifts != null && pendingGifts.containsKey(gift.getId())) {
            GiftItem cache = pendingGifts.remove(gift.getId());
            gift.setCode(cache.getCode());
            gift.setExtraInfo(cache.getExtraInfo());
        }
        
        GiftViewHolder giftHolder = (GiftViewHolder) holder;
        // Child rows sit flush with no spacing or bottom space. Section breaks are shown only by
        // the dividers chosen below.
        giftHolder.setSpacing(0);
        giftHolder.setBottomSpace(0);
        giftHolder.bind(gift);
        
        // This runs after bind, so hiding the content view overrides whatever bind showed.
        if (!showTop) {
            giftHolder.getContentView().setVisibility(View.GONE);
        }
        if (giftButtonMode) {
            // The receive button in this layout must be a GiftButton, or this cast throws.
            GiftButton button = (GiftButton) giftHolder.getReceiveButton();
            button.setEndedState();
        }
        
        if (isSectionStart(itemPosition)) {
            giftHolder.showHeadDivider();
        } else {
            giftHolder.hideHeadDivider();
        }
        if (isSectionEnd(itemPosition)) {
            giftHolder.hideDivider();
        } else {
            giftHolder.showDivider();
        }
        
        if (!giftButtonMode) {
            giftHolder.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The adapter position is mapped before indexing items, like the receive
                    // click below.
                    GiftItem gift = (GiftItem) items.get(getContentPosition(position));
                    GiftDetailActivity.startGift(activity, gift.getId());
                }
            });
        }
        // This click handler is attached in both modes. It only mutates or requests for the gift
        // found through the mapped position, never the gift captured when binding.
        giftHolder.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int clickPosition) {
                // A user who is not logged in is sent to the login screen, and no request is made.
                if (!AccountManager.isLoggedIn(activity)) {
                    LoginActivity.start(activity);
                    return;
                }
                
                GiftItem gift = (GiftItem) items.get(getContentPosition(clickPosition));
                if (!TextUtils.isEmpty(gift.getCode())) {
                    TextUtil.copyToClipboard(activity, "", gift.getCode());
    
                    FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
                    GiftReceivedDialog.show(manager, gift);
                    
                } else {
                    // Total minus surplus chooses the request. For example, total 50 and surplus
                    // 50 gives 0, so sendPickupRequest is sent. Any positive difference uses
                    // sendRequest.
                    int availableCount = gift.getTotal() - gift.getSurplus();
                    if (availableCount > 0) {
                        RequestManager.getInstance(activity).sendRequest(gift, AccountManager.getUid(activity));
                    } else {
                        RequestManager.getInstance(activity).sendPickupRequest(gift, AccountManager.getUid(activity), null);
                    }
                }
            }
        });
    }
    
    @Override
    public void bindParentViewHolder(ParentViewHolder holder, int groupPosition, ExpandableGroup data) {
        // groupPosition indexes items directly. The entry there must be an ExpandableWrapper whose
        // group is a GiftPageData, or these casts throw.
        ExpandableWrapper groupItem = (ExpandableWrapper) items.get(groupPosition);
        GiftPageData page = (GiftPageData) groupItem.getGroup();
    
        GameItemViewHolder gvh = (GameItemViewHolder) holder;
        gvh.getNameView().setText(page.getSubtitle());
        PicassoHelper.load2(activity, page.getDate(), R.drawable.icon_placeholder, gvh.getIconView());
        gvh.getNameView().setText(page.getSubtitle());
        // The count is formatted into the gift_count string. colorParenthesizedText then colors
        // the parenthesized part with #c90000.
        CharSequence gifts = activity.getResources().getString(R.string.gift_count, page.getCount() + "");
        gifts = TextUtil.colorParenthesizedText(gifts.toString(), Color.parseColor("#c90000"));
        gvh.getGiftCountView().setText(gifts);
        
        // Every header gets 8dp below it, whether collapsed or expanded.
        int margin = AppUtils.dpToPx(activity, 8);
        gvh.setBottomSpace(margin);
        
        // Binding follows the group's state, which the holder was just given. A collapsed group
        // gets 1dp spacing and collapses; an expanded one gets none and expands.
        if (!gvh.isExpanded()) {
            margin = AppUtils.dpToPx(activity, 1);
            gvh.setSpacing(margin);
            gvh.collapse();
        } else {
            gvh.setSpacing(0);
            gvh.expand();
        }
    }
    
    @Override
    public ParentViewHolder createParentViewHolder(ViewGroup parent, int viewType) {
        // Inflating with no parent leaves the root without layout params, so full-width,
        // wrap-height params are added to make headers span the list.
        View view = inflater.inflate(R.layout.gift_parent_layout, null);
        if (view.getLayoutParams() == null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                       ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
        }
        return new GameItemViewHolder(view);
    }
    
    @Override
    public ChildViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
        // Gift rows get the same full-width, wrap-height params when inflation leaves them without
        // any.
        View view = inflater.inflate(R.layout.gift_packet_item_layout, null);
        if (view.getLayoutParams() == null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                       ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
        }
        return new GiftViewHolder(view);
    }
}
