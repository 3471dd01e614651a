/*
 * Shows a notice built from an OrderRecord: image, title, description, type label and time, with
 * the type label tinted according to its text. Row taps reach an optional listener along with the
 * adapter position.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.model.OrderRecord;
import com.brilazo.youlaohu.h5gamebox.thirdparty.image.PicassoHelper;

public class NoticeViewHolder extends BaseParallaxViewHolder {
    OnItemClickListener clickListener;

    private ImageView image;
    private TextView titleView;
    private TextView typeView;
    private TextView descriptionView;
    private TextView timeView;

    public NoticeViewHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.image);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        typeView = (TextView) itemView.findViewById(R.id.tv_type);
        descriptionView = (TextView) itemView.findViewById(R.id.tv_description);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);

        // The handler is registered once; it reads the listener field on each tap, and a null
        // listener leaves the tap ignored.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickListener) {
                    clickListener.onItemClick(v, getAdapterPosition());
                }
            }
        });
    }

    public void bind(OrderRecord orderRecord) {
        // The remark is loaded as the image address, with the mipmap as the placeholder.
        PicassoHelper.load2(itemView.getContext(),
                orderRecord.getRemark(),
                R.mipmap.default_page_notice1,
                image);
        // Fields are used as stored: the product id becomes the title, the status the description
        // and the product name the type label.
        titleView.setText(orderRecord.getProductId());
        descriptionView.setText(orderRecord.getStatus());

        typeView.setText(orderRecord.getProductName());

        // The constant is compared against the value, so a null product name causes no exception
        // and gets the last colour.
        if ("平台活动".equals(orderRecord.getProductName())) {
            typeView.setTextColor(Color.parseColor("#51d76a"));
        } else if ("游戏公告".equals(orderRecord.getProductName())) {
            typeView.setTextColor(Color.parseColor("#60c9f9"));
        } else {
            // Any name other than the two fixed labels gets this third colour.
            typeView.setTextColor(Color.parseColor("#fc3158"));
        }

        timeView.setText(orderRecord.getFormattedTime());
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
