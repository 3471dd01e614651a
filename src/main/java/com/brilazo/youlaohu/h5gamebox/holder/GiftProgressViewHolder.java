/*
 * Shows a gift's detail card: title, game icon, a ring of remaining against total stock, counts,
 * end time, a state label, and a code panel with a copy button. The constructor only looks up
 * views and styles the ring; bind then sets every field from a GiftItem and decides the state and
 * whether the code panel shows. getIconBitmap lets a caller read back the loaded icon image.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;

import com.util.TextUtil;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.model.gift.GiftItem;
import com.brilazo.youlaohu.h5gamebox.thirdparty.image.PicassoHelper;
import com.brilazo.youlaohu.h5gamebox.view.CircleImageView;
import com.brilazo.youlaohu.h5gamebox.view.GiftStateTextView;

public class GiftProgressViewHolder extends BaseParallaxViewHolder {
    private FrameLayout titleLayer;
    private ImageView background;
    private TextView titleView;
    private RelativeLayout iconLayer;
    private CircleImageView icon;
    private CircleProgressView progressView;
    private TextView receivedCountView;
    private TextView surplusCountView;
    private LinearLayout endTimeLayer;
    private TextView endTimeView;
    private GiftStateTextView stateView;
    private LinearLayout codeLayer;
    private TextView codeView;
    private TextView copyButton;

    public GiftProgressViewHolder(View itemView) {
        super(itemView);
        titleLayer = (FrameLayout) itemView.findViewById(R.id.title_view);
        background = (ImageView) titleLayer.findViewById(R.id.iv_bg);
        titleView = (TextView) titleLayer.findViewById(R.id.tv_title);
        iconLayer = (RelativeLayout) itemView.findViewById(R.id.icon_view);
        icon = (CircleImageView) iconLayer.findViewById(R.id.iv_game_icon);
        progressView = (CircleProgressView) itemView.findViewById(R.id.progress);
        receivedCountView = (TextView) itemView.findViewById(R.id.tv_received_count);
        surplusCountView = (TextView) itemView.findViewById(R.id.tv_surplus_count);
        endTimeLayer = (LinearLayout) itemView.findViewById(R.id.end_time_view);
        endTimeView = (TextView) endTimeLayer.findViewById(R.id.tv_end_time);
        stateView = (GiftStateTextView) itemView.findViewById(R.id.tv_state);

        codeLayer = (LinearLayout) itemView.findViewById(R.id.code_layer);
        codeView = (TextView) codeLayer.findViewById(R.id.tv_code);
        copyButton = (TextView) codeLayer.findViewById(R.id.btn_copy);

        // Ring styling is set once per holder because it does not depend on the bound gift.
        progressView.setContourSize(0);
        progressView.setBarColor(Color.parseColor("#ffda44"));
        progressView.setRimColor(Color.parseColor("#ccffffff"));
    }

    public void bind(GiftItem gift) {
        titleView.setText(gift.getTitle());
        PicassoHelper.load2(itemView.getContext(),
                gift.getLogo(),
                R.drawable.icon_placeholder,
                icon);
        // This view shows the total count, while surplusCountView shows the remaining count.
        receivedCountView.setText("" + gift.getTotal());
        surplusCountView.setText("" + gift.getRemaining());
        endTimeView.setText(gift.getEndTimeText());
        // The ring fills in proportion to remaining over total: a total of 100 with 25 remaining
        // draws a quarter ring.
        progressView.setMaxValue(gift.getTotal());
        progressView.setValue((float) gift.getRemaining());

        // the code layer is shown only when the gift is ongoing and already received
        boolean showCodeLayer = true;
        // Only status 1 goes on to check the code and stock; any other value gets the ending state
        // and hides the code panel.
        if (gift.getStatus() == 1) {
            if (TextUtils.isEmpty(gift.getCode())) {
                // With no code, stock decides between can-receive and out-of-stock, and a
                // remaining count of 0 or less counts as out of stock.
                if (gift.getRemaining() > 0){
                    stateView.setCanReceiveState();
                    showCodeLayer = false;
                } else {
                    stateView.setOutOfStockState();
                    showCodeLayer = false;
                }
            } else {
                // A non-empty code leaves showCodeLayer true, which is the one path that shows the
                // panel.
                stateView.setHadReceivedState();
            }
        } else {
            stateView.setEndingState();
            showCodeLayer = false;
        }

        if (showCodeLayer) {
            codeLayer.setVisibility(View.VISIBLE);
            codeView.setText(gift.getCode());
        } else {
            codeLayer.setVisibility(View.GONE);
        }

        // Each bind replaces the previous listener, and the listener reads codeView at tap time,
        // so it copies the code from the latest bind.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextUtil.copyToClipboard(v.getContext(), "", codeView.getText().toString());
                Toast.makeText(v.getContext(), R.string.toast_gift_code_copy, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public Bitmap getIconBitmap() {
        // Returns a bitmap only when the icon currently holds a BitmapDrawable; a missing drawable
        // or any other type yields null, so callers must check the result.
        if (null != icon.getDrawable() && BitmapDrawable.class.isInstance(icon.getDrawable())) {
            BitmapDrawable bd = (BitmapDrawable) icon.getDrawable();
            return bd.getBitmap();
        }
        return null;
    }
}
