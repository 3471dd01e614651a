/*
 * Holds a calendar date row inflated from calendar_date_layout and exposes its date TextView for
 * the caller to fill.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilazo.youlaohu.R;

public class CalendarDateViewHolder extends BaseParallaxViewHolder {

    private TextView dateView;

    public CalendarDateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Inflating with the parent but attachToRoot false gives the row layout params from the
        // parent without adding it; RecyclerView attaches it later.
        this(inflater.inflate(R.layout.calendar_date_layout, parent, false));
    }

    public CalendarDateViewHolder(View itemView) {
        super(itemView);
        dateView = (TextView) itemView.findViewById(R.id.tv_date);
    }

    public TextView getDateView() {
        return dateView;
    }


}
