/*
 * Binds a single-game list row that shows an icon, name, intro text, gift badge and start button,
 * plus a category header and a divider that callers reach through getters. Taps anywhere on the
 * row go to listener, and taps on the button go to buttonListener. Both receive the row's adapter
 * position, and both are checked for null at click time. setSpacing is overridden so the base
 * holder always receives 0 and the requested spacing only toggles the divider.
 */
package com.brilazo.youlaohu.h5gamebox.list.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.holder.BaseParallaxViewHolder;
import com.brilazo.youlaohu.h5gamebox.holder.OnItemClickListener;
import com.squareup.picasso.Picasso;

public class GameSimpleHolder extends BaseParallaxViewHolder {

    private ImageView image;
    private ImageView giftFlag;
    private Button button;
    private TextView title;
    private TextView description;

    private View categoryLayout;
    private TextView categoryText;
    private ImageView arrow;
    private View divider;

    /**
     * Either listener may be null; a null listener makes the matching tap a no-op while its
     * handler stays attached.
     */
    OnItemClickListener listener;
    OnItemClickListener buttonListener;

    public GameSimpleHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.iv_image);
        giftFlag = (ImageView) itemView.findViewById(R.id.iv_gift_flag);
        button = (Button) itemView.findViewById(R.id.btn_start_game);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        description = (TextView) itemView.findViewById(R.id.tv_description);

        categoryLayout = itemView.findViewById(R.id.category_layout);
        categoryText = (TextView) itemView.findViewById(R.id.tv_category);
        arrow = (ImageView) itemView.findViewById(R.id.arrow_right);
        divider = itemView.findViewById(R.id.divider);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(v, getAdapterPosition());
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buttonListener != null){
                    buttonListener.onItemClick(v, getAdapterPosition());
                }
            }
        });
    }

    public TextView getCategoryText() {
        return categoryText;
    }

    public void bindGame(GameInfo g){
        // Cancelling first stops an earlier request for this recycled view from completing after
        // the new load; the placeholder covers both loading and failure.
        Picasso.with(image.getContext()).cancelRequest(image);
        Picasso.with(image.getContext()).load(g.getIconUrl()).placeholder(R.drawable.icon_placeholder).error(R.drawable.icon_placeholder).into(image);
        title.setText(g.getName());
        description.setText(g.getIntro());
        giftFlag.setVisibility(g.hasGift() ? View.VISIBLE : View.GONE);
    }

    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public void setButtonListener(OnItemClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    @Override
    public void setSpacing(int spacing){
        // The base always gets 0, and the value is used only for the divider: a spacing of 0 hides
        // it, and any other value, including a negative one, shows it.
        super.setSpacing(0);
        if(spacing == 0){
            divider.setVisibility(View.GONE);
        }else{
            divider.setVisibility(View.VISIBLE);
        }
    }

    public View getCategoryLayout() {
        return categoryLayout;
    }
}
