/*
 * Extends the parallax adapter with an activity, an inflater, a header wrapper around the given
 * top layout and a footer that switches among loading, end, error and hidden states. Each state
 * method records footerState and calls refreshFooter, which updates any footer holder currently on
 * screen; a footer bound later reads the same state in onBindFooterViewHolder. The super call
 * turns off both parallax and header clipping, so the scroll listener registered here does not
 * move the header unless a subclass sets parallaxEnabled.
 */
package com.brilazo.youlaohu.h5gamebox.adapter.parallax;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public abstract class ParallaxWithFooterAdapter<T> extends ParallaxState<T> {
    private final String tag = "ParallaxWithFooterAdapter";
    protected Activity activity;
    protected LayoutInflater inflater;

    public final int stateIdle = 1;
    public final int stateLoading = 100;
    public final int stateEnd = 200;
    public final int stateError = 400;
    public final int stateHidden = 500;
    /**
     * The footer starts hidden. Idle and loading both show the loading section, and any value
     * other than the four named states is shown as an error.
     */
    public int footerState = stateHidden;
    public String errorMessage = null;

    protected View.OnClickListener reloadListener;
    boolean atEnd = false;

    public ParallaxWithFooterAdapter(Activity activity, RecyclerView recyclerView, View topLayout, View bottomLayout) {
        // Passes clipHeader false and parallaxEnabled false.
        super(false, false);
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.inflater = LayoutInflater.from(this.activity);
        // Only a non-null top layout creates the header wrapper and registers the scroll listener;
        // without one, content starts at position 0.
        if (topLayout != null) {
            headerContainer = new ParallaxHeaderWrapper(topLayout.getContext(), super.clipHeader);
            headerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            headerContainer.addView(topLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.recyclerView.addOnScrollListener(scrollListener);
        }
        // A null bottom layout means there is no footer row at all, because hasFooter checks
        // footerView.
        footerView = bottomLayout;
    }

    public void showError(int code, String msg) {
        this.errorMessage = msg;
        footerState = stateError;
        refreshFooter();
    }

    public void setReloadListener(View.OnClickListener listener) {
        reloadListener = listener;
        // Rebinding every row hands the new listener to the footer holder the next time it is
        // bound.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, ParallaxState adapter, int viewType) {
        // Every call wraps the same footerView instance, so the adapter relies on there being only
        // one footer holder.
        return new FooterViewHolder(footerView);
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, ParallaxState adapter, int position) {
        FooterViewHolder h = (FooterViewHolder) holder;
        h.setReloadListener(reloadListener);
        // refreshFooter repeats this state-to-view mapping for the on-screen holder, so any change
        // must be made in both places.
        if (footerState == stateLoading || footerState == stateIdle) {
            h.showLoading();
        } else if (footerState == stateEnd) {
            h.hideLayouts();
        } else if (footerState == stateHidden) {
            h.resetLayouts();
        } else {
            h.showError(errorMessage);
        }
    }

    public void hideFooter() {
        footerState = stateHidden;
        refreshFooter();
    }

    public void showLoading() {
        footerState = stateLoading;
        refreshFooter();
    }

    public void showEnd() {
        footerState = stateEnd;
        refreshFooter();
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public void refreshFooter() {
        if (footerView != null) {
            if (footerState == stateEnd) {
                // atEnd records whether the footer is in the end state.
                atEnd = true;
            } else {
                atEnd = false;
            }
            // Scans the attached children from the last one, where the footer sits, and stops at
            // the first FooterViewHolder. No change is announced to the adapter, so a footer that
            // is not attached updates only when it is next bound.
            for (int index = recyclerView.getChildCount() - 1; index >= 0; index--) {
                Class<FooterViewHolder> cls = FooterViewHolder.class;
                View view = recyclerView.getChildAt(index);
                RecyclerView.ViewHolder tvh = recyclerView.getChildViewHolder(view);
                if (cls.isInstance(tvh)) {
                    FooterViewHolder holder = (FooterViewHolder) tvh;
                    if (footerState == stateLoading || footerState == stateIdle) {
                        holder.showLoading();
                    } else if (footerState == stateEnd) {
                        holder.hideLayouts();
                    } else if (footerState == stateHidden) {
                        holder.resetLayouts();
                    } else {
                        holder.showError(errorMessage);
                    }
                    break;
                }
            }
        }
    }
}
