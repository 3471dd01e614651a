/*
 * Shows a list of game picture URLs as image rows in a RecyclerView. When an entry carries its
 * dimensions, binding caps the row height by orientation, scales the width with
 * DeviceInfo.calculateScaledSize and picks the matching placeholder, then loads the image through
 * PicassoHelper. Tapping any row opens ThumbnailActivity with the whole list and the tapped
 * position, so the backing list must be an ArrayList.
 */
package com.brilazo.youlaohu.h5gamebox.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.util.DeviceInfo;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.activity.ThumbnailActivity;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.holder.ImageViewHolder;
import com.brilazo.youlaohu.h5gamebox.holder.OnItemClickListener;
import com.brilazo.youlaohu.h5gamebox.thirdparty.image.PicassoHelper;

import java.util.ArrayList;
import java.util.List;

public class GamePicAdapter extends BaseListAdapter<String> {
    
    public GamePicAdapter(Activity activity, RecyclerView recyclerView, List<String> data) {
        super(activity, recyclerView, data);
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with no parent leaves the root without layout params, so wrap-content params
        // are added below; binding later resizes that same params object.
        View view = inflater.inflate(R.layout.game_detail_pic_item_layout, null);
        if (view.getLayoutParams() == null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                       ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
        }
        return new ImageViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder imageHolder = (ImageViewHolder) holder;
        ImageView imageView = imageHolder.getImageView();
        String img = items.get(position);
        int defaultImage = R.mipmap.default_page_jt;
        // entries may carry their size as "url;width;height"
        if (img.contains(";")) {
            // Fields 1 and 2 must parse as integers; if either is missing or not numeric, an
            // exception is thrown here.
            String[] info = img.split(";");
            img = info[0];
            int width = Integer.valueOf(info[1]);
            int height = Integer.valueOf(info[2]);
            
            // Portrait and square pictures are capped at 240dp tall and landscape ones at 160dp.
            // For example, an 800x600 entry is landscape, so it gets a 160dp row and the landscape
            // placeholder.
            int defaultMaxHeight = AppUtils.dpToPx(activity, 240);
            if (width > height) {
                defaultMaxHeight = AppUtils.dpToPx(activity, 160);
            }
            // The first element of the returned array is used as the row width. The row height is
            // always the cap itself, not a scaled height.
            int[] calculatedSize = DeviceInfo.calculateScaledSize(width, height, 0, defaultMaxHeight);
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params != null) {
                params.width = calculatedSize[0];
                params.height = defaultMaxHeight;
            } else {
                params = new ViewGroup.LayoutParams(calculatedSize[0], defaultMaxHeight);
                holder.itemView.setLayoutParams(params);
            }
            if (width > height) {
                defaultImage = R.mipmap.default_page_jt2;
            }
        } else {
            img = items.get(position);
        }
        
        PicassoHelper.load2(activity, img, defaultImage, imageView);
        // Every row except the last gets 16dp of space below it, so the list ends with no trailing
        // gap.
        if (position < (getItemCount() - 1)) {
            imageHolder.setBottomSpace(AppUtils.dpToPx(activity, 16));
        } else {
            imageHolder.setBottomSpace(AppUtils.dpToPx(activity, 0));
        }
        imageHolder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // This cast throws unless the backing list is an ArrayList. The position passed on
                // is the one the holder reports for the click.
                ArrayList<String> pics = (ArrayList<String>) items;
                ThumbnailActivity.start(activity, position, pics);
            }
        });
    }
}
