/*
 * Binds one list row that shows a titled grid of six game cells, each with an icon, an optional
 * gift badge, a name and a start button. The constructor finds all six cells once, collects their
 * views into parallel arrays indexed 0 to 5, and wires the click handlers, so bindGame and getItem
 * address a cell just by that index. Taps on a cell body go to listener and taps on a cell's
 * button go to buttonListener. Each receives the view, the row's adapter position and the cell
 * index. Both listeners are read at click time, so they may be set or replaced after construction.
 */
package com.brilazo.youlaohu.h5gamebox.list.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.holder.BaseParallaxViewHolder;
import com.squareup.picasso.Picasso;

public class GameButtonHolder extends BaseParallaxViewHolder {

    private RelativeLayout titleLayout;
    private TextView titleText;
    private ImageView titleArrow;
    private RelativeLayout item0;
    private ImageView icon0;
    private ImageView giftFlag0;
    private TextView title0;
    private Button button0;
    private RelativeLayout item1;
    private ImageView icon1;
    private ImageView giftFlag1;
    private TextView title1;
    private Button button1;

    private RelativeLayout item2;
    private ImageView icon2;
    private ImageView giftFlag2;
    private TextView title2;
    private Button button2;

    private RelativeLayout item3;
    private ImageView icon3;
    private ImageView giftFlag3;
    private TextView title3;
    private Button button3;

    private RelativeLayout item4;
    private ImageView icon4;
    private ImageView giftFlag4;
    private TextView title4;
    private Button button4;

    private RelativeLayout item5;
    private ImageView icon5;
    private ImageView giftFlag5;
    private TextView title5;
    private Button button5;

    /**
     * Parallel arrays of six entries: the same index selects one cell's layout, icon, badge, title
     * and button.
     */
    private RelativeLayout[] items;
    private ImageView[] icons;
    private ImageView[] giftFlags;
    private TextView[] titles;
    private Button[] buttons;

    public GameButtonHolder(View itemView) {
        super(itemView);
        titleLayout = (RelativeLayout) itemView.findViewById(R.id.title_layout);
        titleText = (TextView) titleLayout.findViewById(R.id.tv_title);
        titleArrow = (ImageView) titleLayout.findViewById(R.id.arrow_right);
        item0 = (RelativeLayout) itemView.findViewById(R.id.grid_item_0);
        icon0 = (ImageView) item0.findViewById(R.id.grid_icon_0);
        giftFlag0 = (ImageView) item0.findViewById(R.id.iv_gift_flag);
        title0 = (TextView) item0.findViewById(R.id.grid_title_0);
        button0 = (Button) item0.findViewById(R.id.btn_start_game_0);

        item1 = (RelativeLayout) itemView.findViewById(R.id.grid_item_1);
        icon1 = (ImageView) item1.findViewById(R.id.grid_icon_1);
        giftFlag1 = (ImageView) item1.findViewById(R.id.iv_gift_flag_1);
        title1 = (TextView) item1.findViewById(R.id.grid_title_1);
        button1 = (Button) item1.findViewById(R.id.btn_start_game_1);

        item2 = (RelativeLayout) itemView.findViewById(R.id.grid_item_2);
        icon2 = (ImageView) item2.findViewById(R.id.grid_icon_2);
        giftFlag2 = (ImageView) item2.findViewById(R.id.iv_gift_flag_2);
        title2 = (TextView) item2.findViewById(R.id.grid_title_2);
        button2 = (Button) item2.findViewById(R.id.btn_start_game_2);

        item3 = (RelativeLayout) itemView.findViewById(R.id.grid_item_3);
        icon3 = (ImageView) item3.findViewById(R.id.grid_icon_3);
        giftFlag3 = (ImageView) item3.findViewById(R.id.iv_gift_flag_3);
        title3 = (TextView) item3.findViewById(R.id.grid_title_3);
        button3 = (Button) item3.findViewById(R.id.btn_start_game_3);

        item4 = (RelativeLayout) itemView.findViewById(R.id.grid_item_4);
        icon4 = (ImageView) item4.findViewById(R.id.grid_icon_4);
        giftFlag4 = (ImageView) item4.findViewById(R.id.iv_gift_flag_4);
        title4 = (TextView) item4.findViewById(R.id.grid_title_4);
        button4 = (Button) item4.findViewById(R.id.btn_start_game_4);

        item5 = (RelativeLayout) itemView.findViewById(R.id.grid_item_5);
        icon5 = (ImageView) item5.findViewById(R.id.grid_icon_5);
        giftFlag5 = (ImageView) item5.findViewById(R.id.iv_gift_flag_5);
        title5 = (TextView) item5.findViewById(R.id.grid_title_5);
        button5 = (Button) item5.findViewById(R.id.btn_start_game_5);

        // Array order must match the cell numbering, because the click handlers report hard-coded
        // indices 0 to 5 and bindGame uses the same index to pick the views.
        items = new RelativeLayout[]{item0, item1, item2, item3, item4, item5};
        icons = new ImageView[]{icon0, icon1, icon2, icon3, icon4, icon5};
        giftFlags = new ImageView[]{giftFlag0, giftFlag1, giftFlag2, giftFlag3, giftFlag4, giftFlag5};
        titles = new TextView[]{title0, title1, title2, title3, title4, title5};
        buttons = new Button[]{button0, button1, button2, button3, button4, button5};
        // Each cell handler checks listener at click time, so taps before setListener, or after it
        // is set to null, are ignored; a tap on cell 3 of row 7 calls onItemClick(v, 7, 3).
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

        // The loop variable i cannot be read from an anonymous class because it changes, so
        // IndexClickListener stores it as index and each button reports its own cell number to
        // buttonListener.
        for(int i = 0; i < buttons.length; i++){
            buttons[i].setOnClickListener(new IndexClickListener(i){

                @Override
                public void onClick(View v) {
                    if (buttonListener != null) {
                        buttonListener.onItemClick(v, getAdapterPosition(), index);
                    }
                }
            });
        }
    }

    /**
     * Six, the length of the cell arrays; it is the exclusive upper bound for bindGame and getItem
     * indices.
     */
    public int getItemCount() {
        return items.length;
    }

    /**
     * Fills cell pos from g; pos must be 0 to 5 or the array access throws.
     */
    public void bindGame(int pos, GameInfo g){
        // Cancelling any pending request for this icon first stops an earlier load for a recycled
        // row from landing after the new one; the placeholder shows while loading and also stays
        // if loading fails.
        Picasso.with(itemView.getContext()).cancelRequest(icons[pos]);
        Picasso.with(itemView.getContext()).load(g.getIconUrl()).placeholder(R.drawable.icon_placeholder).error(R.drawable.icon_placeholder).into(icons[pos]);
        giftFlags[pos].setVisibility(g.hasGift() ? View.VISIBLE : View.GONE);
        // The badge image is assigned only the first time it is shown with no drawable; later
        // binds keep that drawable and just toggle visibility.
        if(giftFlags[pos].getVisibility() == View.VISIBLE && giftFlags[pos].getDrawable() == null){
            giftFlags[pos].setImageResource(R.mipmap.ic_flag_present);
        }
        titles[pos].setText(g.getName());
    }


    /**
     * Replaces the cell-body listener; null makes cell taps do nothing.
     */
    public void setListener(GridClickListener listener){
        this.listener = listener;
    }

    public void setTitle(CharSequence title){
        titleText.setText(title);
    }

    GridClickListener listener;
    /**
     * Receives start-button taps separately from cell-body taps; null makes them no-ops while the
     * handlers stay attached.
     */
    GridClickListener buttonListener;

    /**
     * Callback shared by both grid rows: pos is the row's adapter position and index is the cell
     * within the row.
     */
    public interface GridClickListener{
        public void onItemClick(View v, int pos, int index);
    }

    public void setButtonListener(GridClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    // Click listener that remembers which grid cell it belongs to
    class IndexClickListener implements View.OnClickListener{
        /**
         * Stores the cell index so that an overriding onClick can report which cell was tapped, as
         * the button loop in the constructor does.
         */
        public IndexClickListener(int index){
            this.index = index;
        }
        int index;
        public void onClick(View v){

        }
    };

    /**
     * Returns the layout of cell i; an i outside 0 to 5 throws.
     */
    public View getItem(int i){
        return items[i];
    }

    public TextView getTitleText() {
        return titleText;
    }
}
