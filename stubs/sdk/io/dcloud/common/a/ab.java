package io.dcloud.common.a;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/*
 * Stand-in for the DCloud 5+ SDK interface IWebview under its shrunk name io.dcloud.common.a.ab:
 * p() = obtainWebview, i() = obtainFrameView (its g() = obtainMainView),
 * a(ViewGroup) = onRootViewGlobalLayout.
 */
public interface ab {

    interface FrameView {
        View g();
    }

    WebView p();

    FrameView i();

    void a(ViewGroup rootView);
}
