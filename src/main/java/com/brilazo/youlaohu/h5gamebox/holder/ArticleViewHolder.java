/*
 * Shows one OrderRecord as a list row. bind loads the record's remark as an image address with a
 * placeholder and fills the title and date. setClickListener routes row taps to an
 * OnItemClickListener with the adapter position, and setSpacing swaps the inherited item offset
 * for a visible divider line.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.model.OrderRecord;
import com.brilazo.youlaohu.h5gamebox.thirdparty.image.PicassoHelper;

public class ArticleViewHolder extends BaseParallaxViewHolder {
    OnItemClickListener clickListener;

    private ImageView image;
    private TextView titleView;
    private TextView dateView;
    private View divider;

    public ArticleViewHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.iv_image);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        dateView = (TextView) itemView.findViewById(R.id.tv_date);
        divider = itemView.findViewById(R.id.divider);
    }

    public void bind(OrderRecord orderRecord) {
        // The remark string is used as the image address, and the mipmap stands in for it while
        // loading.
        PicassoHelper.load2(itemView.getContext(),
                orderRecord.getRemark(),
                R.mipmap.default_page_notice2,
                image);
        titleView.setText(orderRecord.getProductId());
        // Appending after setText leaves the title text ending in a line break.
        titleView.append("\n");
        dateView.setText(orderRecord.getFormattedTime());
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;

        if (clickListener == null) {
            itemView.setOnClickListener(null);
        } else {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it follows moves after binding;
                    // RecyclerView reports NO_POSITION (-1) for an item that is pending removal.
                    ArticleViewHolder.this.clickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }

    @Override
    public void setSpacing(int spacing) {
        // The offset handed to the base is always 0, and a positive spacing only toggles the
        // divider; setSpacing(4) gives getOffset() 0 and a visible divider.
        super.setSpacing(0);
        if (spacing > 0)
            divider.setVisibility(View.VISIBLE);
        else
            divider.setVisibility(View.GONE);
    }
}
