/*
 * Tests WindowStack and SncUpdateDispatcher. Each window is an AppWindow subclass that logs every
 * event into seen and reports it as handled or not, and each sits in a FrameLayout set as its
 * activity's content. The stack tests check the choice of top window, event dispatch from the
 * newest window down, and the RuntimeState.hasWindows flag. The dispatcher test checks how text
 * update lines turn into WindowMgr commands posted to the main looper.
 */
package io.dcloud.common.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import io.dcloud.common.core.Event;
import io.dcloud.common.core.EventProcessor;
import io.dcloud.common.core.Modules;
import io.dcloud.common.util.RuntimeState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The window stack (top window, event dispatch) and the snc update commands. */
@RunWith(RobolectricTestRunner.class)
public class WindowTest {
    /**
     * A log shared by every window created in one test, cleared between the dispatches that are
     * compared.
     */
    private final List<String> seen = new ArrayList<>();

    /** A window in its own content view of activity, handling events when handles is set. */
    private AppWindow window(final String name, int type, Activity activity, final boolean handles) {
        // setContentView replaces the activity's content on every call, so only the last owner on
        // an activity is shown. The tests only need each content view to have an owner.
        FrameLayout owner = new FrameLayout(activity);
        activity.setContentView(owner);
        View content = new View(activity);
        owner.addView(content);
        // The value onExecute returns tells the stack whether the event was handled.
        return new AppWindow(type, activity, owner, content) {
            @Override
            public boolean onExecute(Event.EventType type, Object arg) {
                seen.add(name + ":" + type);
                return handles;
            }
        };
    }

    @Test
    public void topWindowIsTheLastAppWindowAdded() {
        Activity first = Robolectric.setupActivity(Activity.class);
        Activity second = Robolectric.setupActivity(Activity.class);
        WindowStack stack = new WindowStack();
        AppWindow a = window("a", 3, first, true);
        AppWindow c = window("c", 3, second, true);
        // a and c are type 3. b (type 1) and d (type 2) are added after them but are never chosen
        // as the top window.
        stack.addWindow("a", a);
        stack.addWindow("b", window("b", 1, first, true));
        stack.addWindow("c", c);
        stack.addWindow("d", window("d", 2, second, true));
        assertTrue(RuntimeState.hasWindows);
        assertSame(c, stack.findTopWindow());
        // b shares the first activity and was added after a, yet a is returned.
        assertSame(a, stack.findWindowForActivity(first));

        // removeWindow returns the window it removed, and the top then falls back to a.
        assertSame(c, stack.removeWindow("c"));
        assertSame(a, stack.findTopWindow());
        stack.removeWindow("a");
        stack.removeWindow("b");
        stack.removeWindow("d");
        // The flag is false once all four windows are removed.
        assertFalse(RuntimeState.hasWindows);
    }

    @Test
    public void eventsGoTopDownUntilHandledUnlessBroadcast() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        WindowStack stack = new WindowStack();
        AppWindow a = window("a", 3, activity, true);
        stack.addWindow("a", a);
        stack.addWindow("b", window("b", 3, activity, true));
        stack.addWindow("c", window("c", 3, activity, false));

        // With no target, the walk starts at c, the newest window, and stops at b, the first to
        // return true; a is never asked.
        assertTrue(stack.dispatchEvent(null, Event.EventType.onResume, null));
        assertEquals(Arrays.asList("c:onResume", "b:onResume"), seen);
        seen.clear();
        // This event reaches all three windows even though b handles it, and dispatchEvent still
        // returns true.
        assertTrue(stack.dispatchEvent(null, Event.EventType.onDeviceNetChanged, null));
        assertEquals(Arrays.asList("c:onDeviceNetChanged", "b:onDeviceNetChanged", "a:onDeviceNetChanged"), seen);

        // resuming a window whose content left its owner puts the content back first
        seen.clear();
        a.getOwner().removeView(a.getContent());
        // Passing a as the target sends onResume to a alone instead of walking the stack.
        assertTrue(stack.dispatchEvent(a, Event.EventType.onResume, null));
        assertEquals(Arrays.asList("a:onResume"), seen);
        assertSame(a.getOwner(), a.getContent().getParent());
    }

    @Test
    public void sncUpdateRefreshesAllCurrentOrNamedWindows() {
        final List<String> events = new ArrayList<>();
        SncUpdateDispatcher dispatcher = new SncUpdateDispatcher(new EventProcessor() {
            @Override
            public Object processEvent(Modules.ModuleType module, int command, Object args) {
                events.add(module + " " + command + " " + args);
                return null;
            }
        });
        // The input is split into lines, and the first line's snc: prefix does not change the
        // result. "update all" gives command 13 and "update current" gives 12. "update game list"
        // gives 14, with the rest of the line, "game list", as its argument.
        dispatcher.dispatchUpdate("snc:update all\nupdate current\nupdate game list");
        // Commands are posted to the main looper, so nothing is recorded until the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("WindowMgr 13 null", "WindowMgr 12 null", "WindowMgr 14 game list"), events);

        // an action left without a target is dropped
        events.clear();
        // A first line without snc: is still accepted. The bare "update" has no target, so only
        // command 13 is sent.
        dispatcher.dispatchUpdate("update all\nupdate");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("WindowMgr 13 null"), events);
    }
}
