/*
 * Binds a list row that shows an optional title bar above a grid of eight game cells, each with an
 * icon, an optional gift badge and a name. The constructor resolves the eight cells into parallel
 * arrays indexed 0 to 7 and attaches one click handler per cell. It also asks the base holder for
 * an 8 dp bottom space. bindGame fills one cell by index. Cell taps go to a
 * GameButtonHolder.GridClickListener with the row's adapter position and the cell index, the same
 * callback type the six-cell button grid uses. Unlike that grid, these cells have no start button.
 */
package com.brilazo.youlaohu.h5gamebox.list.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.holder.BaseParallaxViewHolder;
import com.brilazo.youlaohu.h5gamebox.thirdparty.image.PicassoHelper;

public class GameGridHolder extends BaseParallaxViewHolder {
    private RelativeLayout titleLayout;
    private TextView titleText;
    private ImageView titleArrow;
    private RelativeLayout item0;
    private ImageView icon0;
    private ImageView giftFlag0;
    private TextView title0;
    private RelativeLayout item1;
    private ImageView icon1;
    private ImageView giftFlag1;
    private TextView title1;

    private RelativeLayout item2;
    private ImageView icon2;
    private ImageView giftFlag2;
    private TextView title2;

    private RelativeLayout item3;
    private ImageView icon3;
    private ImageView giftFlag3;
    private TextView title3;

    private RelativeLayout item4;
    private ImageView icon4;
    private ImageView giftFlag4;
    private TextView title4;

    private RelativeLayout item5;
    private ImageView icon5;
    private ImageView giftFlag5;
    private TextView title5;

    private RelativeLayout item6;
    private ImageView icon6;
    private ImageView giftFlag6;
    private TextView title6;

    private RelativeLayout item7;
    private ImageView icon7;
    private ImageView giftFlag7;
    private TextView title7;

    /**
     * Parallel arrays of eight entries; one index picks the layout, icon, badge and title of the
     * same cell.
     */
    private RelativeLayout[] items;
    private ImageView[] icons;
    private ImageView[] giftFlags;
    private TextView[] titles;

    /**
     * Read on every tap, so it can be set after construction; while it is null, cell taps are
     * ignored.
     */
    GameButtonHolder.GridClickListener listener;

    public GameGridHolder(View itemView) {
        super(itemView);
        // Title views are searched within titleLayout, and cell children within their own cell
        // layout, which keeps each lookup scoped to that section.
        titleLayout = (RelativeLayout) itemView.findViewById(R.id.title_layout);
        titleText = (TextView) titleLayout.findViewById(R.id.tv_title);
        titleArrow = (ImageView) titleLayout.findViewById(R.id.arrow_right);
        item0 = (RelativeLayout) itemView.findViewById(R.id.grid_item_0);
        icon0 = (ImageView) item0.findViewById(R.id.grid_icon_0);
        giftFlag0 = (ImageView) item0.findViewById(R.id.iv_gift_flag);
        title0 = (TextView) item0.findViewById(R.id.grid_title_0);

        item1 = (RelativeLayout) itemView.findViewById(R.id.grid_item_1);
        icon1 = (ImageView) item1.findViewById(R.id.grid_icon_1);
        giftFlag1 = (ImageView) item1.findViewById(R.id.iv_gift_flag_1);
        title1 = (TextView) item1.findViewById(R.id.grid_title_1);

        item2 = (RelativeLayout) itemView.findViewById(R.id.grid_item_2);
        icon2 = (ImageView) item2.findViewById(R.id.grid_icon_2);
        giftFlag2 = (ImageView) item2.findViewById(R.id.iv_gift_flag_2);
        title2 = (TextView) item2.findViewById(R.id.grid_title_2);

        item3 = (RelativeLayout) itemView.findViewById(R.id.grid_item_3);
        icon3 = (ImageView) item3.findViewById(R.id.grid_icon_3);
        giftFlag3 = (ImageView) item3.findViewById(R.id.iv_gift_flag_3);
        title3 = (TextView) item3.findViewById(R.id.grid_title_3);

        item4 = (RelativeLayout) itemView.findViewById(R.id.grid_item_4);
        icon4 = (ImageView) item4.findViewById(R.id.grid_icon_4);
        giftFlag4 = (ImageView) item4.findViewById(R.id.iv_gift_flag_4);
        title4 = (TextView) item4.findViewById(R.id.grid_title_4);

        item5 = (RelativeLayout) itemView.findViewById(R.id.grid_item_5);
        icon5 = (ImageView) item5.findViewById(R.id.grid_icon_5);
        giftFlag5 = (ImageView) item5.findViewById(R.id.iv_gift_flag_5);
        title5 = (TextView) item5.findViewById(R.id.grid_title_5);

        item6 = (RelativeLayout) itemView.findViewById(R.id.grid_item_6);
        icon6 = (ImageView) item6.findViewById(R.id.grid_icon_6);
        giftFlag6 = (ImageView) item6.findViewById(R.id.iv_gift_flag_6);
        title6 = (TextView) item6.findViewById(R.id.grid_title_6);

        item7 = (RelativeLayout) itemView.findViewById(R.id.grid_item_7);
        icon7 = (ImageView) item7.findViewById(R.id.grid_icon_7);
        giftFlag7 = (ImageView) item7.findViewById(R.id.iv_gift_flag_7);
        title7 = (TextView) item7.findViewById(R.id.grid_title_7);


        // Array order defines the cell index: entry k here must be the cell whose handler below
        // reports k, or bindGame would fill a different cell than the one a tap reports.
        items = new RelativeLayout[]{item0, item1, item2, item3, item4, item5, item6, item7};
        icons = new ImageView[]{icon0, icon1, icon2, icon3, icon4, icon5, icon6, icon7};
        giftFlags = new ImageView[]{giftFlag0, giftFlag1, giftFlag2, giftFlag3, giftFlag4, giftFlag5, giftFlag6, giftFlag7};
        titles = new TextView[]{title0, title1, title2, title3, title4, title5, title6, title7};
        // Each handler passes a fixed index, so a tap on the seventh cell of row 2 arrives as
        // onItemClick(v, 2, 6); the listener is checked for null when the tap happens.
        item0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, getAdapterPosition(), 0);
                }
            }
        });
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, getAdapterPosition(), 1);
                }
            }
        });

        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, getAdapterPosition(), 2);
                }
            }
        });

        item3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, getAdapterPosition(), 3);
                }
            }
        });

        item4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, getAdapterPosition(), 4);
                }
            }
        });

        item5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, getAdapterPosition(), 5);
                }
            }
        });

        item6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, getAdapterPosition(), 6);
                }
            }
        });

        item7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, getAdapterPosition(), 7);
                }
            }
        });

        // Hands the base holder a bottom space of 8 dp, converted to pixels by AppUtils.dpToPx
        // with this row's context.
        setBottomSpace(AppUtils.dpToPx(itemView.getContext(), 8.0F));
    }

    public TextView getTitleText() {
        return titleText;
    }

    /**
     * Fills cell pos from g; pos must be 0 to 7 or the array access throws, and a null g throws on
     * the first getter.
     */
    public void bindGame(int pos, GameInfo g){
        titles[pos].setText(g.getName());
        // Icon loading is delegated to PicassoHelper.load2 with the row's context, the icon URL, a
        // placeholder resource and the target view.
        PicassoHelper.load2(itemView.getContext(), g.getIconUrl(), R.drawable.icon_placeholder, (icons[pos]));
        giftFlags[pos].setVisibility(g.hasGift() ? View.VISIBLE : View.GONE);
        // The badge drawable is set lazily, only when the badge is shown and has no image yet, so
        // repeated binds of the same cell keep the existing drawable.
        if(giftFlags[pos].getVisibility() == View.VISIBLE && giftFlags[pos].getDrawable() == null){
            giftFlags[pos].setImageResource(R.mipmap.ic_flag_present);
        }
    }

    /**
     * Takes the same callback type as GameButtonHolder, so both grid rows can share one handler;
     * null silences cell taps.
     */
    public void setListener(GameButtonHolder.GridClickListener listener){
        this.listener = listener;
    }

    public void setTitle(CharSequence title){
        titleText.setText(title);
    }

    /**
     * Shows the title bar or removes it from layout with GONE; the current visibility is checked
     * first, so a call that would change nothing makes no setVisibility call.
     */
    public void setTitleVisible(boolean visible){
        if(visible){
            if(titleLayout.getVisibility() != View.VISIBLE){
                titleLayout.setVisibility(View.VISIBLE);
            }
        }else{
            if(titleLayout.getVisibility() != View.GONE) {
                titleLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the layout of cell i; an i outside 0 to 7 throws.
     */
    public View getItem(int i){
        return items[i];
    }

    /**
     * Eight, the length of the cell arrays; use it as the exclusive upper bound for bindGame and
     * getItem.
     */
    public int getItemCount(){
        return items.length;
    }
}
