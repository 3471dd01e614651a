package io.dcloud.common.window;

import android.app.Activity;

import io.dcloud.common.core.Event;
import io.dcloud.common.util.RuntimeState;
import io.dcloud.common.util.WindowUtil;

import java.util.ArrayList;

class WindowStack {
    private ArrayList<AppWindow> windows = new ArrayList<AppWindow>();
    private ArrayList<String> windowNames = new ArrayList<String>();

    /**
     * Get the topmost window of type 3.
     */
    protected AppWindow findTopWindow() {
        AppWindow window = null;
        // The scan runs from the end of the list, so the most recently added matching window wins.
        for (int i = windows.size() - 1; i >= 0; i--) {
            window = windows.get(i);
            if (window.type == 3) {
                return window;
            }
        }
        return null;
    }

    /**
     * Get the topmost window of type 3 that belongs to given Activity.
     */
    protected AppWindow findWindowForActivity(Activity activity) {
        AppWindow window = null;
        for (int i = windows.size() - 1; i >= 0; i--) {
            window = windows.get(i);
            if (window.type == 3
                    && activity == window.activity) {
                return window;
            }
        }
        return null;
    }

    /**
     * Remove the window in stack.
     *
     * @param name The name the window was added with.
     */
    AppWindow removeWindow(String name) {
        // windows and windowNames are parallel lists and must stay index-aligned. An unknown name
        // gives index -1, which makes remove throw IndexOutOfBoundsException.
        AppWindow window = windows.remove(windowNames.indexOf(name));
        windowNames.remove(name);
        if (windows.size() == 0) {
            // The global flag is cleared when the last window is removed here, and also by clear().
            RuntimeState.hasWindows = false;
        }
        return window;
    }

    /**
     * Append a window to the stack.
     *
     * @param name The name of the window.
     */
    void addWindow(String name, AppWindow window) {
        windowNames.add(name);
        windows.add(window);
        RuntimeState.hasWindows = true;
    }

    /**
     * Execute given event on the stack, from the top down.
     *
     * @param rec The window to notify, or null to notify all windows.
     * @param eventType The event to dispatch.
     * @param arg The event argument.
     */
    boolean dispatchEvent(AppWindow rec, Event.EventType eventType, Object arg) {
        // On resume, restore the window first when its state requires it.
        if (eventType.equals(Event.EventType.onResume) && rec != null
                && (WindowUtil.isOutdated(rec.getOwner(), rec.getContent()) || WindowUtil.isDetached(rec.getContent()))) {
            WindowUtil.restore(rec);
        }

        boolean notify = rec == null;
        int i = windows.size() - 1;
        boolean result = false;
        for (; i >= 0; i--) {
            AppWindow w = windows.get(i);
            // With no target window given, every window matches. Otherwise only the identical
            // instance matches.
            boolean match = notify ? true : (w == rec);
            if (match) {
                result |= w.onExecute(eventType, arg);
                // Once any window has handled a non-broadcast event, later windows are not
                // notified. Broadcast events reach all matching windows.
                if (result && !AppWindow.isBroadcast(eventType)) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Get the number of the windows in the stack.
     *
     * @return The size of the internal storage.
     */
    protected int getWindowCount() {
        return windows.size();
    }

    void clear() {
        windows.clear();
        windowNames.clear();
        RuntimeState.hasWindows = false;
    }
}
