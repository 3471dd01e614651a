package io.dcloud.common.util;

import android.view.View;
import android.view.ViewGroup;

import io.dcloud.common.window.AppWindow;

/*
 * Stand-in for the io.dcloud runtime's window helper: whether a window's content has left its owner
 * or the screen, and putting it back into its owner.
 */
public class WindowUtil {
    public static boolean isOutdated(ViewGroup owner, View content) {
        return content.getParent() != owner;
    }

    public static boolean isDetached(View content) {
        return !content.isAttachedToWindow();
    }

    public static void restore(AppWindow window) {
        View content = window.getContent();
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        window.getOwner().addView(content);
    }
}
