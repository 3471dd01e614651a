/*
 * Binds gift entries into RecyclerView rows and handles two row actions. Tapping a row opens the
 * gift's detail screen. The receive button either shows a code the gift already has or asks the
 * server for one. A code that arrives later through addGift is written into the matching visible
 * item, and that row is refreshed. If no visible row holds the gift, it is parked in pendingGifts
 * and merged by onBindViewHolder when the item is next bound. Receiving requires a logged-in
 * account and an Activity that is a FragmentActivity.
 */
package com.brilazo.youlaohu.h5gamebox.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.util.TextUtil;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.account.activity.LoginActivity;
import com.brilazo.youlaohu.h5gamebox.activity.GiftDetailActivity;
import com.brilazo.youlaohu.h5gamebox.model.gift.GiftItem;
import com.brilazo.youlaohu.h5gamebox.request.RequestManager;
import com.brilazo.youlaohu.h5gamebox.fragment.GiftReceivedDialog;
import com.brilazo.youlaohu.h5gamebox.holder.GiftItemViewHolder;
import com.brilazo.youlaohu.h5gamebox.holder.OnItemClickListener;

import java.util.HashMap;
import java.util.Map;

public class GiftListAdapter extends BaseListAdapter<GiftItem> {
    // gifts whose row was not visible when they arrived; applied on the next bind
    private Map<String, GiftItem> pendingGifts;
    
    public GiftListAdapter(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftItemViewHolder(inflater, parent);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GiftItemViewHolder itemHolder = (GiftItemViewHolder) holder;
        final GiftItem item = items.get(position);
        
        // The pending code is merged only when the item has no code yet. Removing the entry means
        // it is applied once. If the item already has a code, its pending entry stays in the map.
        if (TextUtils.isEmpty(item.getCode()) && pendingGifts != null && pendingGifts.containsKey(item.getId())) {
            GiftItem cache = pendingGifts.remove(item.getId());
            item.setCode(cache.getCode());
            item.setExtraInfo(cache.getExtraInfo());
        }
        
        itemHolder.bind(item);
        itemHolder.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                GiftItem gift = items.get(position);
                GiftDetailActivity.startGift(activity, gift.getId());
            }
        });
        itemHolder.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A user who is not logged in is sent to the login screen, and no request is made.
                if (!AccountManager.isLoggedIn(activity)) {
                    LoginActivity.start(activity);
                    return;
                }
                
                GiftItem gift = items.get(position);
                if (!TextUtils.isEmpty(gift.getCode())) {
                    // A gift that already holds a code only copies it to the clipboard and shows
                    // it in a dialog. No new request is sent.
                    TextUtil.copyToClipboard(activity, "", gift.getCode());
    
                    FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
                    GiftReceivedDialog.show(manager, gift);
    
                } else {
                    // Total minus surplus chooses the request. For example, total 100 and surplus
                    // 40 gives 60, so sendRequest is used. When surplus equals or exceeds total,
                    // sendPickupRequest is sent instead.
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
    
    public void addGift(GiftItem gift) {
        // Only children currently attached to the RecyclerView are searched. An item scrolled out
        // of view is therefore not found here, even though it is still in items.
        int position = -1;
        if (getItemCount() > 0) {
            // find current position which is this gift's view holder
            int visibleCount = recyclerView.getChildCount();
            for (int i = 0; i < visibleCount; i++) {
                Class<GiftItemViewHolder> clazz = GiftItemViewHolder.class;
                View child = recyclerView.getChildAt(i);
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                if (clazz.isInstance(holder)) {
                    position = recyclerView.getChildAdapterPosition(child);
                    // Rows being removed or not yet laid out report NO_POSITION and are skipped.
                    // NO_POSITION is -1, so a skipped child leaves position at the "not found"
                    // value.
                    if (position == RecyclerView.NO_POSITION) {
                        continue;
                    }
                    GiftItem giftItem = items.get(position);
                    if (giftItem.getId().equals(gift.getId())) {
                        // Remaining is moved into surplus only while it is positive, so this step
                        // never drives remaining below zero.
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
        // Position stays -1 when the list is empty, when no visible GiftItemViewHolder holds this
        // gift id, or when the matching row has no adapter position.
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
}
