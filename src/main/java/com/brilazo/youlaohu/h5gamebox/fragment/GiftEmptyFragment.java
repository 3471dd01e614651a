/*
 * Shows a list of gift items in a recycler view, with a full-size text overlay that appears when
 * the list is empty. Lists handed to showGifts before the views exist are held in pendingGifts and
 * applied later by loadData. The ready flag, set at the end of initRecyclerView, guards every use
 * of emptyView and recyclerView. Between onCreate and onDestroy the fragment listens to
 * RequestManager; each gift it receives is appended to the adapter and, if the fragment is on
 * screen, shown in a dialog.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilazo.youlaohu.h5gamebox.model.gift.GiftItem;
import com.brilazo.youlaohu.h5gamebox.adapter.GiftListAdapter;
import com.brilazo.youlaohu.h5gamebox.request.RequestManager;
import com.brilazo.youlaohu.h5gamebox.request.ResultListener;

import java.util.List;

public class GiftEmptyFragment extends BaseRecyclerFragment implements ResultListener {


    TextView emptyView;
    /**
     * List given to showGifts before the views were ready; loadData replays it once an adapter is
     * still missing.
     */
    List<GiftItem> pendingGifts ;
    /**
     * Becomes true only after initRecyclerView has created emptyView; until then showGifts and
     * onResult must not touch the views.
     */
    boolean ready = false;

    public static GiftEmptyFragment newInstance() {
        Bundle bundle = new Bundle();
        GiftEmptyFragment fragment = new GiftEmptyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initRecyclerView(View view) {
        super.initRecyclerView(view);
        view.setBackgroundColor(Color.WHITE);
        // The cast throws ClassCastException unless the base class's root view is a FrameLayout.
        // The overlay is added last at full size, so it draws above the list.
        FrameLayout layout = (FrameLayout) view;
        emptyView = new TextView(activity);
        emptyView.setText("暂无礼包");
        emptyView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        emptyView.setTextColor(Color.parseColor("#757575"));
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        emptyView.setGravity(Gravity.CENTER);
        layout.addView(emptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Stays hidden until showGifts receives an empty list.
        emptyView.setVisibility(View.GONE);
        ready = true;
    }

    @Override
    public void onResult(GiftItem giftItem) {
        // A gift is dropped if it arrives before showGifts has created an adapter, or if its extra
        // info is empty.
        if (ready && adapter != null && giftItem != null && !TextUtils.isEmpty(giftItem.getExtraInfo())) {
            ((GiftListAdapter)adapter).addGift(giftItem);
            // The dialog appears only while the user can see this fragment; otherwise the gift is
            // just added to the list.
            if (isVisible() && isResumed()) {
                GiftReceivedDialog.show(getChildFragmentManager(), giftItem);
            }
        }
    }

    public void showGifts( List<GiftItem> items) {
        if(ready){
            // Each call builds a fresh adapter, so a second call replaces the shown list instead
            // of merging with it.
            adapter = new GiftListAdapter(activity, recyclerView);
            recyclerView.setAdapter(adapter);
            ((GiftListAdapter)adapter).setItems(items);
            // Null and empty lists both show the overlay.
            if (items == null || items.size() == 0)
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.GONE);
        }else {
            // views not created yet; shown later from loadData()
            this.pendingGifts = items;
        }
    }

    @Override
    public void loadData() {
        // adapter being null means showGifts has not run since the views were ready, so the
        // pending list is applied once and later calls do nothing.
        if(pendingGifts != null && adapter == null)
            showGifts(pendingGifts);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before any view exists, so results can arrive early; the ready
        // check in onResult covers that case.
        RequestManager.getInstance(activity).addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestManager.getInstance(activity).removeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
