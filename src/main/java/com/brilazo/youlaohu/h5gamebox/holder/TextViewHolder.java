/*
 * Holds one text view in a row and reports row clicks, with the adapter position, to an optional
 * listener.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brilazo.youlaohu.R;

public class TextViewHolder extends RecyclerView.ViewHolder {
    OnItemClickListener listener;

    private TextView textView;

    public TextViewHolder(View view) {
        super(view);
        textView = (TextView) view.findViewById(R.id.text);
        // The handler is installed once and reads listener at click time. setListener can
        // therefore be called on each bind without adding handlers, and clicks made before a
        // listener is set are ignored.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, getAdapterPosition());
                }
            }
        });

    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public TextView getTextView() {
        return textView;
    }
}
