package io.dcloud.common.window;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import io.dcloud.common.core.Event;

/*
 * Stand-in for the io.dcloud runtime's app window: a window of a type, shown in an activity, whose
 * content view belongs in an owner view group; each kind of window handles events its own way.
 * Device events (network, SIM) are broadcast to every window.
 */
public abstract class AppWindow {
    public int type;
    public Activity activity;
    private final ViewGroup owner;
    private final View content;

    public AppWindow(int type, Activity activity, ViewGroup owner, View content) {
        this.type = type;
        this.activity = activity;
        this.owner = owner;
        this.content = content;
    }

    public ViewGroup getOwner() {
        return owner;
    }

    public View getContent() {
        return content;
    }

    /** Handles an event; true when the window took it. */
    public abstract boolean onExecute(Event.EventType type, Object arg);

    public static boolean isBroadcast(Event.EventType type) {
        return type == Event.EventType.onDeviceNetChanged || type == Event.EventType.onSimStateChanged;
    }
}
