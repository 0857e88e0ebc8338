/*
 * Exercises IconHelper's icon-pack appfilter parsing, its device-kind detection for input names,
 * and the reset it runs on package events. The appfilter test feeds an in-memory XML parser and a
 * map of launch activities, then checks the resulting package-to-drawable map. The last test seeds
 * the static bitmap cache, the pending warmup set and the queue state, runs one queue action, and
 * checks that all three were emptied or replaced.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Xml;

import java.io.StringReader;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

/** Icon packs (appfilter), brand marks for inputs, and the icon cache dropped on package events. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IconJobsTest {

    @Test
    public void appFilterPrefersTheLaunchActivityAndKeepsTheFirstOtherwise() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<resources>"
                + "<item component=\"ComponentInfo{com.a/com.a.Other}\" drawable=\"a_other\"/>"
                + "<item component=\"ComponentInfo{com.a/com.a.Main}\" drawable=\"a_main\"/>"
                + "<item component=\"ComponentInfo{com.b/com.b.One}\" drawable=\"b_one\"/>"
                + "<item component=\"ComponentInfo{com.b/com.b.Two}\" drawable=\"b_two\"/>"
                + "<item component=\"com.c/com.c.Main\" drawable=\"not_component_info\"/>"
                + "</resources>"));
        HashMap<String, String> drawables = new HashMap<>();
        HashMap<String, String> launch = new HashMap<>();
        // Only com.a has a launch activity, so com.a.Main must win over the earlier com.a.Other
        // entry. com.b has none, so it keeps its first item, b_one.
        launch.put("com.a", "com.a.Main");
        IconHelper.parseAppFilter(parser, drawables, launch);
        assertEquals("a_main", drawables.get("com.a"));
        assertEquals("b_one", drawables.get("com.b"));
        // An entry whose component lacks the ComponentInfo{...} wrapper is not taken, so com.c
        // gets no drawable.
        assertNull(drawables.get("com.c"));
    }

    @Test
    public void inputNamesGiveTheirDeviceMark() {
        // Each name maps to a lower-case kind even with a model suffix after the brand.
        assertEquals("playstation", IconHelper.detectDeviceKind("PlayStation 5"));
        assertEquals("xbox", IconHelper.detectDeviceKind("Xbox Series X"));
        assertEquals("hdmi", IconHelper.detectDeviceKind("HDMI 2"));
    }

    @Test
    public void packageEventDropsCachedIconsAndStalesRunningLoads() {
        IconHelper.bitmapCache.put("k", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        IconHelper.warmupPending.add("p");
        // The state is read before the action so the last assert can prove that a new state object
        // was installed rather than the old one changed.
        TaskCache before = IconHelper.requestQueue.getState();
        IconHelper.runQueueAction();
        assertNull(IconHelper.bitmapCache.get("k"));
        assertTrue(IconHelper.warmupPending.isEmpty());
        assertNotSame(before, IconHelper.requestQueue.getState());
    }
}
