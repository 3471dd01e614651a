/*
 * Holds a single picture in a parallax row and turns row clicks into OnItemClickListener calls
 * with the adapter position.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.view.View;
import android.widget.ImageView;

import com.brilazo.youlaohu.R;

public class ImageViewHolder extends ParallaxViewHolder {

    OnItemClickListener listener;

    private ImageView imageView;

    public ImageViewHolder(View view) {
        super(view);
        imageView = (ImageView) view.findViewById(R.id.iv_pic);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
        // Passing null removes the row's click handler. A non-null listener gets a fresh handler
        // that reads the field at click time.
        if (listener == null) {
            this.itemView.setOnClickListener(null);
        } else {
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageViewHolder.this.listener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }

    public ImageView getImageView() {
        return imageView;
    }
}
