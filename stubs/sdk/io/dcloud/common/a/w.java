package io.dcloud.common.a;

/*
 * Stand-in for the DCloud 5+ SDK interface ISysEventListener under its shrunk name
 * io.dcloud.common.a.w, with SysEventType as w.a_2.
 */
public interface w {

    enum a_2 {
        onActivityResult, onCreateOptionMenu, onKeyDown, onKeyLongPress, onKeyUp
    }

    boolean onExecute(a_2 eventType, Object args);
}
