package com.ms.square.android.expandabletextview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

/*
 * Replacement for the ExpandableTextView library
 * (com.ms.square.android.expandabletextview.ExpandableTextView; no registry serves it):
 * shows the text collapsed to 8 lines, or in full; a tap toggles it, and the state is kept in
 * the SparseBooleanArray under the position given to setText (true = collapsed).
 */
public class ExpandableTextView extends TextView {

    private static final int MAX_COLLAPSED_LINES = 8;

    private boolean collapsed = true;
    private SparseBooleanArray collapsedStatus;
    private int position;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapsed = !collapsed;
                if (collapsedStatus != null) {
                    collapsedStatus.put(position, collapsed);
                }
                applyState();
            }
        });
        applyState();
    }

    public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
        this.collapsedStatus = collapsedStatus;
        this.position = position;
        collapsed = collapsedStatus.get(position, true);
        applyState();
        setText(text);
    }

    private void applyState() {
        setMaxLines(collapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
        setEllipsize(collapsed ? TextUtils.TruncateAt.END : null);
    }
}
