/*
 * Callback that UpLinearLayout runs when a double click asks for scroll-to-top.
 */
package com.brilazo.youlaohu.h5gamebox.view.scrolltotop;

public interface ScrollToTopTarget {
    void onScrollToTop();
}
