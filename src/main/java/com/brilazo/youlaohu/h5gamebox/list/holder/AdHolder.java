/*
 * Holds a single ad image in a list row and forwards taps on that image to an OnItemClickListener,
 * along with the row's adapter position.
 */
package com.brilazo.youlaohu.h5gamebox.list.holder;

import android.view.View;
import android.widget.ImageView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.holder.BaseParallaxViewHolder;
import com.brilazo.youlaohu.h5gamebox.holder.OnItemClickListener;

public class AdHolder extends BaseParallaxViewHolder {
    private ImageView image;

    OnItemClickListener listener;

    public AdHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.iv_ad_image);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
        // A null listener detaches the image's click handler entirely, so taps do nothing rather
        // than reaching an old callback.
        if (listener == null) {
            image.setOnClickListener(null);
        } else {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdHolder.this.listener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }

    public ImageView getImage() {
        return image;
    }
}
