/*
 * Shows a red-packet card built from a DownloadTask: title, start and end dates, a limit
 * description, a price with a smaller currency suffix, and either a state badge or a use button.
 * bind() maps the task fields to the views and picks one of four display states from
 * download.state. The use button forwards clicks, with the adapter position, to an optional
 * listener. The size span for the suffix is built once in the constructor and reused on every
 * bind.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.model.DownloadTask;

public class RedPacketViewHolder extends BaseParallaxViewHolder {

    OnItemClickListener listener;

    private RelativeLayout leftLayout;
    private TextView priceView;
    private LinearLayout rightLayout;
    private Button useButton;
    private LinearLayout centerLayout;
    private TextView titleView;
    private TextView startTimeView;
    private TextView endTimeView;
    private View dividerView;
    private TextView descriptionView;
    private ImageView stateView;


    private AbsoluteSizeSpan sizeSpan;

    public RedPacketViewHolder(LayoutInflater inflater, ViewGroup root) {
        // Inflating against root with attachToRoot false gives the view the parent's LayoutParams
        // without adding it to the parent.
        this(inflater.inflate(R.layout.red_packget_item_layout, root, false));
    }

    public RedPacketViewHolder(View view) {
        super(view);

        // A view made without a parent has no LayoutParams, so full width and wrapped height are
        // supplied for RecyclerView to measure it.
        if (view.getLayoutParams() == null) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
        }
        leftLayout = (RelativeLayout) view.findViewById(R.id.view_left);
        priceView = (TextView) leftLayout.findViewById(R.id.tv_price);

        rightLayout = (LinearLayout) view.findViewById(R.id.view_right);
        useButton = (Button) rightLayout.findViewById(R.id.btn_use);

        centerLayout = (LinearLayout) view.findViewById(R.id.view_center);
        titleView = (TextView) centerLayout.findViewById(R.id.tv_title);
        startTimeView = (TextView) centerLayout.findViewById(R.id.tv_start_time);
        endTimeView = (TextView) centerLayout.findViewById(R.id.tv_end_time);

        dividerView = (View) view.findViewById(R.id.divider);
        descriptionView = (TextView) view.findViewById(R.id.tv_description);
        stateView = (ImageView) view.findViewById(R.id.iv_state);

        final Context context = view.getContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // 12 is converted with the scaled-pixel unit, so the suffix follows the user's font scale;
        // for example, scaledDensity 2 gives 24 px.
        int textSize = dpToPx(12);
        sizeSpan = new AbsoluteSizeSpan(textSize);

        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, getAdapterPosition());
                }
            }
        });
    }

    //App的单位SP转成Px
    private int dpToPx(int dp){
        // The cast truncates: 12 at scaledDensity 1.5 gives 18.0 and so 18, while 13 at 1.5 gives
        // 19.5 and so 19.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dp, itemView.getContext().getResources().getDisplayMetrics()));
    }

    public void bind(DownloadTask download) {

        // The title shows iconUrl, and the two dates show packageName and version after a resource
        // label and ": ". setText followed by append rebuilds each text on every bind, so no old
        // value remains.
        titleView.setText(download.iconUrl);
        startTimeView.setText(R.string.effective_date);
        startTimeView.append(": ");
        startTimeView.append(download.packageName);


        endTimeView.setText(R.string.validity_date);
        endTimeView.append(": ");
        endTimeView.append(download.version);

        // errorCode is turned into a string and formatted into the limit text.
        String fhh=itemView.getResources().getString(R.string.redpackget_price_limit, "" + download.errorCode);
        descriptionView.setText(fhh);

        // The price is the priority value followed by the one-character suffix at the smaller
        // size; the span covers index 0 to 1, which is exactly that character.
        priceView.setText("" + download.priority);
        SpannableString yuan = new SpannableString("元");
        yuan.setSpan(sizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceView.append(yuan);

        // There are four states. PAUSED and DOWNLOADING disable the row and show a badge. DONE
        // enables the row with neither badge nor button. Any other state enables the row and shows
        // only the use button.
        if (download.state == DownloadTask.State.PAUSED) {
            //使用过
            itemView.setEnabled(false);
            stateView.setImageResource(R.mipmap.ic_used);
            stateView.setVisibility(View.VISIBLE);
            useButton.setVisibility(View.GONE);
        } else if (download.state == DownloadTask.State.DOWNLOADING) {
            //已过期
            itemView.setEnabled(false);
            stateView.setImageResource(R.mipmap.ic_overdue);
            stateView.setVisibility(View.VISIBLE);
            useButton.setVisibility(View.GONE);
        } else if (download.state == DownloadTask.State.DONE) {
            itemView.setEnabled(true);
            stateView.setVisibility(View.GONE);
            useButton.setVisibility(View.GONE);
        } else {
            itemView.setEnabled(true);
            stateView.setVisibility(View.GONE);
            useButton.setVisibility(View.VISIBLE);
        }

    }


    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
