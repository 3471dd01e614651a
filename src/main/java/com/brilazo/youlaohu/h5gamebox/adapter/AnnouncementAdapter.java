/*
 * Paged RecyclerView adapter that shows OrderRecord items as full-width cards with an image 9/16
 * of the screen width tall. onBindContentViewHolder indexes items directly by the position it
 * receives. The click listener instead converts its adapter position with getContentPosition
 * before looking up the record, then opens WebViewActivity with the record's pay type and product
 * id.
 */
package com.brilazo.youlaohu.h5gamebox.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.util.DeviceInfo;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.activity.WebViewActivity;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ParallaxState;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.holder.NoticeViewHolder;
import com.brilazo.youlaohu.h5gamebox.holder.OnItemClickListener;
import com.brilazo.youlaohu.h5gamebox.model.OrderRecord;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;

public class AnnouncementAdapter extends PagedListAdapter<OrderRecord> {

    /**
     * Read once in the constructor and used for every image height.
     */
    int screenWidth;

    public AnnouncementAdapter(Activity activity, RecyclerView recyclerView, View header, View footer) {
        super(activity, recyclerView, header, footer);
        screenWidth = DeviceInfo.getScreenWidth(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, ParallaxState state, int viewType) {
        // With a null parent the root gets no layout params from its XML, so the fallback below
        // gives it match-parent width and wrap-content height.
        View itemView = inflater.inflate(R.layout.announcement_item_layout, null);
        if (itemView.getLayoutParams() == null) {
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        ImageView image = (ImageView) itemView.findViewById(R.id.image);
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        // For example, a 1080 px screen gives 1080 * 9 / 16 = 607.5, truncated to 607 px.
        int height = (int) (screenWidth * 9f / 16);
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            image.setLayoutParams(layoutParams);
        } else {
            layoutParams.height = height;
        }

        return new NoticeViewHolder(itemView);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder v, ParallaxState state, int position) {
        super.onBindContentViewHolder(v, state, position);
        NoticeViewHolder holder = (NoticeViewHolder) v;
        OrderRecord notice = items.get(position);
        holder.bind(notice);

        // Only the first row gets an 8 dp top gap; every row gets an 8 dp bottom gap.
        if (position == 0) {
            holder.setTopSpace(AppUtils.dpToPx(activity, 8.0F));
        }
        holder.setBottomSpace(AppUtils.dpToPx(activity, 8.0F));
        // The record is looked up again at click time from the converted position, not taken from
        // the one bound here.
        holder.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int dataPosition = getContentPosition(position);
                OrderRecord notice = items.get(dataPosition);
                WebViewActivity.start(activity, notice.getPayType(), notice.getProductId());
            }
        });

    }
}
