/*
 * Base RecyclerView adapter that puts an optional header wrapper at position 0 and an optional
 * footer at the last position, around content rows supplied by subclasses. It maps adapter
 * positions to view types and content indices, then passes creation and binding to abstract
 * content and footer hooks and to overridable header hooks. While parallax is on, a scroll
 * listener feeds the list's vertical scroll offset to translateHeader. translateHeader shifts the
 * header by half that offset, widens its clip and reports progress to an optional
 * HeaderScrollListener. Nothing here creates the header or footer or attaches scrollListener;
 * subclasses set those fields.
 */
package com.brilazo.youlaohu.h5gamebox.adapter.parallax;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.brilazo.youlaohu.h5gamebox.holder.BaseParallaxViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class ParallaxState<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected View footerView;

    /**
     * A non-null headerContainer is what turns the header row on: it adds one to the row count and
     * shifts every content position down by one.
     */
    protected ParallaxHeaderWrapper headerContainer;

    protected List<T> items;
    protected boolean parallaxEnabled = true;
    protected boolean clipHeader = true;

    protected RecyclerView recyclerView;
    protected HeaderScrollListener headerScrollListener;

    public static interface HeaderScrollListener {
        void onHeaderScrolled(float percentage, float offset, View headerView);
    }

    /**
     * computeVerticalScrollOffset is the total distance scrolled from the top of the list, so the
     * header follows the overall scroll rather than the per-event dy.
     */
    protected RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recycler, int dx, int dy) {
            super.onScrolled(recycler, dx, dy);

            if (parallaxEnabled && headerContainer != null) {
                float offset = recyclerView.computeVerticalScrollOffset();
                translateHeader(offset);
            }
        }
    };

    /**
     * The second argument sets parallaxEnabled.
     */
    public ParallaxState(boolean clipHeader, boolean b) {
        this.clipHeader = clipHeader;
        this.parallaxEnabled = b;
    }

    @Override
    public int getItemCount() {
        // For example, a header, 3 content rows and a footer view give 1 + 3 + 1 = 5 rows. With no
        // content the footer is dropped, because hasFooter needs a positive content count.
        int count = getContentCount(this);
        if (headerContainer != null) {
            count += 1;
        }
        if (hasFooter()) {
            count += 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, 3 content rows and a footer, positions 0 to 4 map to types 1, 3, 4, 4, 2.
        // The footer test runs first, so when a footer exists the last row is always type 2.
        // Without a header, position 0 is content and gets type 4.
        if (hasFooter() && position == getItemCount() - 1) {
            return 2;
        } else if (headerContainer != null && position == 1) {
            return getViewType(position, true);
        } else if (position == 0 && headerContainer != null) {
            return 1;
        } else {
            return getViewType(position, false);
        }
    }

    /**
     * hasFooter calls this with a null adapter argument, so implementations must not dereference
     * that parameter.
     */
    public abstract int getContentCount(ParallaxState<T> adapter);

    public int getViewType(int position, boolean isFirstContent) {
        if (isFirstContent) {
            return 3;
        } else {
            return 4;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // Type 1 is built as a header only while headerContainer exists; otherwise it falls
        // through to the content branch.
        if (viewType == 1 && headerContainer != null) {
            vh = createHeaderViewHolder(parent, viewType);
        } else if (viewType == 2) {
            vh = onCreateFooterViewHolder(parent, this, viewType);
        } else {
            // When the first content row is created, the header's holder at position 0 is looked
            // up only to realign the header with its current top, and the result is then replaced
            // by the new content holder. For example, a header top of -120 gives an offset of 120
            // and a translation of 60.
            if (viewType == 3 && headerContainer != null && recyclerView != null) {
                vh = recyclerView.findViewHolderForAdapterPosition(0);
                if (vh != null && parallaxEnabled) {
                    float offset = -vh.itemView.getTop();
                    translateHeader(offset);
                }
            }
            vh = onCreateContentViewHolder(parent, this, viewType);
        }
        return vh;
    }

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, ParallaxState<T> adapter, int viewType);

    public void translateHeader(float offset) {
        if (headerContainer != null) {
            // Halving the offset produces the parallax effect: scrolling 200 pixels moves the
            // header 100, so it trails the content.
            float translation = offset * 0.5f;
            // Before Honeycomb there is no setTranslationY, so a zero-length TranslateAnimation
            // with fillAfter holds the header at the same shift.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                headerContainer.setTranslationY(translation);
            } else {
                TranslateAnimation anim = new TranslateAnimation(0, 0, translation, translation);
                anim.setFillAfter(true);
                anim.setDuration(0);
                headerContainer.startAnimation(anim);
            }
            // The clip's bottom edge is pushed down by the same translation, so the header wrapper
            // keeps drawing over the area it has moved into.
            headerContainer.setClipY((int) Math.round(translation));
            if (headerScrollListener != null) {
                // The percentage compares the translation with half the header height and is
                // capped at 1. For example, a 400-pixel header translated 100 reports 100 / 200 =
                // 0.5.
                float headerPercent = Math.min(1f, translation / (headerContainer.getHeight() * 0.5f));
                headerScrollListener.onHeaderScrolled(headerPercent, offset, headerContainer);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (PlaceholderViewHolder.class.isInstance(holder)) {
            onPlaceholderAttached(holder);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header branch is checked first, so position 0 binds the header whenever one exists
        // and the footer branch never claims it. The last row binds the footer. Other rows are
        // content, shifted down by one when a header is present; without a header, position 0
        // binds content index 0.
        if (position == 0 && headerContainer != null) {
            onBindHeaderViewHolder(holder);
        } else if (hasFooter() && position == getItemCount() - 1) {
            onBindFooterViewHolder(holder, this, position);
        } else if (position != 0 && headerContainer != null) {
            onBindContentViewHolder(holder, this, position - 1);
        } else if (position == 0) {
            if (headerContainer == null) {
                onBindContentViewHolder(holder, this, position);
            }
        } else {
            onBindContentViewHolder(holder, this, position);
        }
    }

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, ParallaxState<T> adapter, int position);

    public void setItems(List<T> list) {
        // The adapter keeps its own list: incoming items are copied in with addAll, so later
        // structural changes to the caller's list do not reach it. A null or empty list leaves the
        // adapter empty, and a change is announced after clearing and again after adding.
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        } else {
            items = new ArrayList<>();
        }
        if (list != null && list.size() > 0) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    public abstract RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, ParallaxState<T> adapter, int viewType);

    public abstract void onBindFooterViewHolder(RecyclerView.ViewHolder holder, ParallaxState<T> adapter, int position);

    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return new ParallaxViewHolder(headerContainer);
    }

    /**
     * With a header, adapter position 0 (the header itself) maps to -1.
     */
    public int getContentPosition(int position) {
        if (headerContainer != null) {
            return position - 1;
        } else {
            return position;
        }
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        //need to be extends;
    }

    public void onPlaceholderAttached(RecyclerView.ViewHolder holder) {
        //need to be extends;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.getItemViewType() == 1) {
            stopAutoScroll(holder);
        }
    }

    /**
     * Called when the header row leaves the window.
     */
    public void stopAutoScroll(RecyclerView.ViewHolder holder) {
        //need to be extends;
    }

    protected boolean hasHeader() {
        return headerContainer != null;
    }

    protected boolean hasFooter() {
        // The footer row exists only when there is at least one content row and a footer view has
        // been set.
        return getContentCount(null) > 0 && footerView != null;
    }

    protected static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        protected PlaceholderViewHolder() {
            super(null);
        }
    }

    public static class ParallaxViewHolder extends BaseParallaxViewHolder {
        public ParallaxViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Header container that clips the same way as ClipRelativeWrapper; translateHeader updates its
     * clipY as the header moves.
     */
    public static class ParallaxHeaderWrapper extends RelativeLayout {
        private boolean shouldClip;
        private int clipY;

        public ParallaxHeaderWrapper(Context context, boolean shouldClip) {
            super(context);
            this.shouldClip = shouldClip;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            if (this.shouldClip) {
                canvas.clipRect(new Rect(getLeft(), getTop(), getRight(), getBottom() + clipY));
            }
            super.dispatchDraw(canvas);
        }

        public void setClipY(int y) {
            this.clipY = y;
            invalidate();
        }
    }
}
