/*
 * Double-tapping this layout scrolls the screen's list back to the top. Each constructor installs
 * a DoubleClickListener. On a double click, the view searches depth-first from the root view for a
 * RecyclerView, following only the shown page of a ViewPager and skipping Toolbar subtrees. If the
 * adapter of the RecyclerView it finds has items, it jumps to position 0. During the search, any
 * visited ViewGroup, or current FragmentPagerAdapter fragment, that implements ScrollToTopTarget
 * is stored in scrollTarget, which is then called once and cleared.
 */
package com.brilazo.youlaohu.h5gamebox.view.scrolltotop;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class UpLinearLayout extends LinearLayout {

    /**
     * Set only as a side effect of findRecyclerView; the last target met before the search stops
     * wins, because later matches overwrite earlier ones.
     */
    private ScrollToTopTarget scrollTarget;
    public UpLinearLayout(Context context) {
        super(context);
        setupClickListener();
    }

    public UpLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    public UpLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupClickListener();
    }

    /**
     * Returns the first RecyclerView found in child order, depth-first, under viewGroup, or null
     * for a null group or when none is reachable; a match stops the search, so targets beyond it
     * are never seen.
     */
    private RecyclerView findRecyclerView(ViewGroup viewGroup) {
        if (viewGroup == null) return null;

        if (ScrollToTopTarget.class.isInstance(viewGroup)) {
            scrollTarget = (ScrollToTopTarget) viewGroup;
        }

        int childrenCount = viewGroup.getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (RecyclerView.class.isInstance(child)) {
                RecyclerView ret = (RecyclerView) child;
                return ret;
            }

            // Toolbar subtrees are not searched.
            if (Toolbar.class.isInstance(child) || android.support.v7.app.ActionBar.class.isInstance(child))
                continue;

            // Only a pager whose adapter has at least one page is searched, and only its shown
            // page.
            if (ViewPager.class.isInstance(child)) {
                ViewPager vp = (ViewPager) child;
                PagerAdapter adapter = vp.getAdapter();
                if (adapter != null && adapter.getCount() > 0) {
                    if (FragmentPagerAdapter.class.isInstance(adapter)) {
                        FragmentPagerAdapter fragmentPagerAdapter = (FragmentPagerAdapter) adapter;
                        // instantiateItem returns the fragment already shown at the current index,
                        // and it is checked for the target interface.
                        fragmentPagerAdapter.startUpdate(vp);
                        Fragment currentFragment = (Fragment) fragmentPagerAdapter.instantiateItem(vp, vp.getCurrentItem());
                        // finishUpdate commits any fragment transaction that instantiateItem
                        // opened, so the lookup leaves nothing pending.
                        fragmentPagerAdapter.finishUpdate(vp);
                        if (ScrollToTopTarget.class.isInstance(currentFragment)) {
                            scrollTarget = (ScrollToTopTarget) currentFragment;
                        }
                    }

                    // Looks up the current page by its position in the pager; other pages are not
                    // searched.
                    View currentChild = null;
                    // The shown page is the non-decor child whose horizontal span contains the
                    // left edge of the pager's content; for example, scrollX 720 with padding 0
                    // picks the page laid out from 720 to 1440.
                    int visibleLeft = vp.getScrollX() + vp.getPaddingLeft();
                    for (int j = 0; j < vp.getChildCount(); j++) {
                        View page = vp.getChildAt(j);
                        if (!((ViewPager.LayoutParams) page.getLayoutParams()).isDecor
                                && page.getLeft() <= visibleLeft && visibleLeft < page.getRight()) {
                            currentChild = page;
                            break;
                        }
                    }
                    // When no page covers that edge, currentChild stays null, isInstance returns
                    // false and the pager is passed over.
                    if (ViewGroup.class.isInstance(currentChild)) {
                        RecyclerView recyclerView = findRecyclerView((ViewGroup) currentChild);
                        if (recyclerView != null) {
                            return recyclerView;
                        }
                    }
                }
            } else if (ViewGroup.class.isInstance(child)) {
                RecyclerView recyclerView = findRecyclerView((ViewGroup) child);
                if (recyclerView != null) {
                    return recyclerView;
                }
            }

        }

        return null;
    }

    /**
     * Called from each constructor; as a view holds one click listener, a later setOnClickListener
     * call replaces this behavior.
     */
    void setupClickListener() {
        setOnClickListener(new DoubleClickListener() {

            @Override
            public void onDoubleClick(View v) {
                long clickTime = System.currentTimeMillis();

                // The search starts from the root view, so it covers the whole window hierarchy; a
                // view with no parent skips the search.
                if (getParent() != null && ViewGroup.class.isInstance(getParent())) {
                    ViewGroup viewGroup = (ViewGroup) getRootView();
                    RecyclerView recyclerView = findRecyclerView(viewGroup);
                    if (recyclerView != null) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        // Jumps without animation to the first item; a missing or empty adapter
                        // leaves the list alone.
                        if (adapter != null && adapter.getItemCount() > 0)
                            recyclerView.scrollToPosition(0);
                    }
                }
                // Cleared after the call so the next double click relies only on what its own
                // search finds.
                if (scrollTarget != null) {
                    scrollTarget.onScrollToTop();
                    scrollTarget = null;
                }

                long endDate = System.currentTimeMillis();

            }
        });
    }
}
