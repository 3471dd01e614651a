/*
 * Binds a single-game list row with icon, name, text, gift badge and start button, plus a size
 * line shown only for ApkGame entries and an option to enlarge the icon for search results. The
 * button handler is wired once and reads buttonListener at click time, while setListener attaches
 * or removes the row-body handler itself. setSpacing turns spacing into divider visibility and
 * always gives the base holder 0.
 */
package com.brilazo.youlaohu.h5gamebox.list.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.model.ApkGame;
import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.holder.BaseParallaxViewHolder;
import com.brilazo.youlaohu.h5gamebox.holder.OnItemClickListener;
import com.squareup.picasso.Picasso;

public class GameSizedHolder extends BaseParallaxViewHolder {

    private ImageView image;
    private ImageView giftFlag;
    private Button button;
    private TextView title;
    private TextView description;
    private TextView size;

    private View categoryLayout;
    private TextView categoryText;
    private ImageView arrow;
    private View divider;

    OnItemClickListener listener;
    OnItemClickListener buttonListener;

    public GameSizedHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.iv_image);
        giftFlag = (ImageView) itemView.findViewById(R.id.iv_gift_flag);
        button = (Button) itemView.findViewById(R.id.btn_start_game);
        title = (TextView) itemView.findViewById(R.id.tv_title);
        description = (TextView) itemView.findViewById(R.id.tv_description);
        size = (TextView) itemView.findViewById(R.id.tv_size);

        categoryLayout = itemView.findViewById(R.id.category_layout);
        categoryText = (TextView) itemView.findViewById(R.id.tv_category);
        arrow = (ImageView) itemView.findViewById(R.id.arrow_right);
        divider = itemView.findViewById(R.id.divider);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buttonListener != null){
                    buttonListener.onItemClick(v, getAdapterPosition());
                }
            }
        });
    }

    /**
     * The main constructor must run first so that image is found; for search, both sides of the
     * icon's existing layout params are set to the large list image dimension.
     */
    public GameSizedHolder(View itemView, boolean isForSearch){
        this(itemView);
        if(isForSearch){
            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.width = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.game_list_img_size_large);
            params.height = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.game_list_img_size_large);
        }
    }

    public TextView getCategoryText() {
        return categoryText;
    }

    public Button getButton() {
        return button;
    }

    public void bindGame(GameInfo g){
        Picasso.with(image.getContext()).cancelRequest(image);
        Picasso.with(image.getContext()).load(g.getIconUrl()).placeholder(R.drawable.icon_placeholder).error(R.drawable.icon_placeholder).into(image);
        title.setText(g.getName());
        // Falls back to getDescription when the intro is null or empty, since TextUtils.isEmpty
        // treats both as empty.
        if(TextUtils.isEmpty(g.getIntro())){
            description.setText(g.getDescription());
        }else {
            description.setText(g.getIntro());
        }
        giftFlag.setVisibility(g.hasGift() ? View.VISIBLE : View.GONE);
        // Only ApkGame entries show the size line as category, a bullet and size text, so "Puzzle"
        // and "12 MB" give "Puzzle•12 MB"; other games hide the line, so a recycled row drops the
        // old text.
        if(ApkGame.class.isInstance(g)){
            ApkGame apkGame = (ApkGame) g;
            size.setVisibility(View.VISIBLE);
            size.setText(apkGame.getCategory() + "\u2022" + apkGame.getSizeText());
        }else{
            size.setVisibility(View.GONE);
        }
    }

    public void setListener(OnItemClickListener listener){
        this.listener = listener;
        // The row is made non-clickable after its handler is cleared, because setOnClickListener
        // marks a view clickable even when given null.
        if(listener == null) {
            itemView.setOnClickListener(null);
            itemView.setClickable(false);
        }else{
            itemView.setClickable(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at tap time; setListener(null) clears the field and removes
                    // this handler together.
                    GameSizedHolder.this.listener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }

    public void setButtonListener(OnItemClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    @Override
    public void setSpacing(int spacing){
        super.setSpacing(0);
        // Only a positive spacing shows the divider; 0 or a negative value hides it.
        if(spacing > 0){
           divider.setVisibility(View.VISIBLE);
        }else{
            divider.setVisibility(View.GONE);
        }
    }

    public View getCategoryLayout() {
        return categoryLayout;
    }
}
