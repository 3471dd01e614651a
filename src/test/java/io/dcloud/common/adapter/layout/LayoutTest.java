/*
 * Tests LayoutNode placement from JSON styles, and the process-wide AppEnvironment. Absolute
 * styles are resolved against the parent's box: a style that gives both opposite edges stretches
 * the node between them, and a percentage size with auto margins centres it. Docked nodes are
 * placed one at a time by applyPosition. Each one takes its strip from a shared area node, and
 * that node ends up holding the space left over. The environment test checks that init fills
 * static state (strings, package info, AdapterHost.context) and that release clears it.
 */
package io.dcloud.common.adapter.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.brilazo.youlaohu.R;

import io.dcloud.common.adapter.util.AdapterHost;
import io.dcloud.common.util.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Layout nodes placed by style (absolute and docked), and the process-wide app environment. */
@RunWith(RobolectricTestRunner.class)
public class LayoutTest {

    /**
     * Builds a node with a fixed box and a parent. Most tests then overwrite the box through a
     * style.
     */
    private static LayoutNode node(LayoutNode parent, int left, int top, int width, int height) {
        LayoutNode node = new LayoutNode();
        node.setParent(parent);
        node.left = left;
        node.top = top;
        node.width = width;
        node.height = height;
        return node;
    }

    @Test
    public void absoluteNodesFollowTheirStyle() {
        LayoutNode parent = node(null, 0, 0, 400, 800);
        LayoutNode stretched = node(parent, 0, 0, 0, 0);
        // Both edges are given on each axis, so width = 400 - 10 - 30 = 360 and height = 800 - 20
        // - 40 = 740, and applyStyle reports true.
        assertTrue(stretched.applyStyle(JsonUtil.parse("{left:'10',right:'30',top:'20',bottom:'40'}")));
        assertEquals(10, stretched.left);
        assertEquals(360, stretched.width);
        assertEquals(20, stretched.top);
        assertEquals(740, stretched.height);

        LayoutNode centered = node(parent, 0, 0, 0, 0);
        // 25% of the 400 parent width is 100. Auto margins centre the node: left = (400 - 100) / 2
        // = 150 and top = (800 - 200) / 2 = 300.
        centered.applyStyle(JsonUtil.parse("{width:'25%',height:'200px',margin:'auto'}"));
        assertEquals(150, centered.left);
        assertEquals(100, centered.width);
        assertEquals(300, centered.top);
        // percentages written back are of the anchor's size when there is one
        centered.setAnchor(node(null, 0, 0, 200, 400));
        // Against the 200x400 anchor, width 100 becomes 100 / 200 = 50% and height 200 becomes 200
        // / 400 = 50%, not the 25% of the parent.
        centered.syncStyle(false, true);
        assertEquals("50%", centered.style.optString("width"));
        assertEquals("50%", centered.style.optString("height"));

        // a node without a style takes the new one
        LayoutNode bare = node(parent, 0, 0, 0, 0);
        bare.style = null;
        // applyStyle still returns true with no prior style, and the width is taken from the new
        // style.
        assertTrue(bare.applyStyle(JsonUtil.parse("{width:'120'}")));
        assertEquals(120, bare.width);
        assertEquals("120", bare.style.optString("width"));
    }

    /**
     * Parses the style and lets applyPosition place the node inside area, shrinking area as it
     * goes. Call order matters because each dock only gets what the earlier docks left.
     */
    private static LayoutNode dock(LayoutNode area, LayoutNode parent, String style) {
        LayoutNode node = node(parent, 0, 0, 0, 0);
        node.style = JsonUtil.parse(style);
        LayoutNode.applyPosition(area, node);
        return node;
    }

    @Test
    public void dockedNodesShareTheRemainingArea() {
        LayoutNode parent = node(null, 0, 0, 400, 800);
        LayoutNode area = node(null, 0, 0, 400, 800);
        // The strips are taken in call order. Top docks stack at 0 and then 100, and the bottom
        // dock sits at 800 - 60 = 740. Both were added before any side dock, so they span the full
        // width of 400.
        LayoutNode header = dock(area, parent, "{position:'dock',dock:'top',height:'100'}");
        LayoutNode subheader = dock(area, parent, "{position:'dock',dock:'top',height:'50'}");
        LayoutNode footer = dock(area, parent, "{position:'dock',dock:'bottom',height:'60'}");
        LayoutNode side = dock(area, parent, "{position:'dock',dock:'left',width:'80'}");
        LayoutNode rail = dock(area, parent, "{position:'dock',dock:'left',width:'20'}");
        LayoutNode right = dock(area, parent, "{position:'dock',dock:'right',width:'40'}");

        assertEquals(0, header.top);
        assertEquals(400, header.width);
        assertEquals(100, subheader.top);
        assertEquals(0, side.left);
        assertEquals(80, rail.left);
        assertEquals(740, footer.top);
        assertEquals(400, footer.width);
        // Side docks span only the height left between the top and bottom docks: from 150 down to
        // 150 + 590 = 740.
        assertEquals(150, side.top);
        assertEquals(590, side.height);
        assertEquals(360, right.left);
        assertEquals(150, right.top);
        // What remains: left = 80 + 20 = 100, width = 400 - 100 - 40 = 260, top = 100 + 50 = 150,
        // height = 800 - 150 - 60 = 590.
        assertEquals(100, area.left);
        assertEquals(150, area.top);
        assertEquals(260, area.width);
        assertEquals(590, area.height);
    }

    @Test
    public void environmentHoldsTheAppUntilReleased() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // init must run first, because getString, packageInfo and AdapterHost.context all read the
        // state it sets.
        AppEnvironment.init(app);
        assertEquals(app.getString(R.string.app_name), AppEnvironment.getString(R.string.app_name));
        assertEquals(app.getPackageName(), AppEnvironment.packageInfo.packageName);
        assertSame(app, AdapterHost.context);
        assertFalse(AppEnvironment.hasImmersedStatusBar(app));
        Bundle meta = new Bundle();
        meta.putBoolean("immersed.status.bar", true);
        // Edits the package manager's stored application info. The next call sees the flag, so
        // hasImmersedStatusBar does not keep its first answer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        assertTrue(AppEnvironment.hasImmersedStatusBar(app));

        // After release, getString gives an empty string rather than failing, and both static
        // references are null.
        AppEnvironment.release();
        assertEquals("", AppEnvironment.getString(R.string.app_name));
        assertNull(AppEnvironment.packageInfo);
        assertNull(AdapterHost.context);
    }
}
