/*
 * Drives the smart-home panel against a local stub server in Robolectric. Each test fills the stub
 * with entity states, starts it, and connects through SettingsHelper.connect, where an empty
 * string is success. It then opens the panel and uses waitFor to poll the view tree while the main
 * looper runs, because the entities arrive asynchronously. texts collects every TextView's text
 * and tileOf finds the clickable group around a name. The stub sits in a field so the @After
 * method stops it even when an assertion fails.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import homeassistant.HomeAssistantStub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.brivotra.launcher.MainActivity;

/**
 * On screen: the smart-home panel lists the Home Assistant entities as tiles, OK on the
 * switch's tile switches it at the server and the tile shows the new state, and a hidden entity
 * leaves "all" for the hidden tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartHomePanelTest {
    private HomeAssistantStub stub;

    @After
    public void stop() {
        stub.stop();
    }

    @Test
    public void tilesToggleAndHide() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Port 0 lets the stub pick a free port, read back with port(); the token here must match
        // the one given to connect.
        stub = new HomeAssistantStub(0, "token");
        stub.put("switch.lamp", "off", new JSONObject().put("friendly_name", "Lamp"));
        stub.put("light.desk", "on", new JSONObject().put("friendly_name", "Desk").put("brightness", 128));
        stub.start();
        assertEquals("", SettingsHelper.connect(activity, "127.0.0.1:" + stub.port(), "token"));

        Dialog dialog = SmartHomeDialog.show(activity);
        // The dialog is shown before the entities are loaded, so the test waits for a tile text
        // instead of asserting at once.
        waitFor(() -> texts(dialog.getWindow().getDecorView()).contains("Lamp"));
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Desk"));

        View lamp = tileOf(dialog.getWindow().getDecorView(), "Lamp");
        // The click is checked on the server side first: the stub's stored state for switch.lamp
        // must become "on".
        lamp.performClick();
        waitFor(() -> stub.states.get("switch.lamp").optString("state").equals("on"));
        // The tile is looked up again instead of reusing lamp, so the check reads whatever tile
        // the panel shows now; "on" must be a whole TextView text.
        waitFor(() -> texts(tileOf(dialog.getWindow().getDecorView(), "Lamp")).contains("on"));

        // Nothing is called on the dialog after saving, so the open panel is expected to pick up
        // the saved hidden set by itself.
        SettingsHelper.saveHiddenIds(activity, new java.util.HashSet<>(java.util.Collections.singleton("light.desk")));
        waitFor(() -> !texts(dialog.getWindow().getDecorView()).contains("Desk"));
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Скрытые"));
        dialog.dismiss();
    }

    /** The dock's smart-home button (LauncherActions.onOpenSmartHome) opens the panel over the launcher. */
    @Test
    public void dockButtonOpensPanel() throws Exception {
        stub = new HomeAssistantStub(0, "token");
        stub.put("switch.lamp", "off", new JSONObject().put("friendly_name", "Lamp"));
        stub.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("", SettingsHelper.connect(activity, "127.0.0.1:" + stub.port(), "token"));
        // The runnable gets the activity's actions object and the onOpenSmartHome name; afterwards
        // the test expects a new dialog and takes the latest one.
        new MainActionRunnable(0, activity.actions, LauncherActions.class, "onOpenSmartHome", "onOpenSmartHome()V", (byte) 11).getValue();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> texts(dialog.getWindow().getDecorView()).contains("Lamp"));
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Умный дом"));
    }

    /**
     * Depth-first walk that also includes the root view, returning texts in tree order; views that
     * are neither TextView nor ViewGroup add nothing.
     */
    public static List<String> texts(View view) {
        ArrayList<String> found = new ArrayList<>();
        if (view instanceof TextView) found.add(String.valueOf(((TextView) view).getText()));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    /** The clickable tile around the TextView showing name. */
    static View tileOf(View view, String name) {
        // A focusable, clickable group holding the exact name searches its children first, so the
        // innermost such group wins. Only when no child holds one does it return itself. Returns
        // null if no group matches, which would make a later performClick throw.
        if (view.isClickable() && view.isFocusable() && texts(view).contains(name) && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = tileOf(((ViewGroup) view).getChildAt(i), name);
                if (inner != null) return inner;
            }
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = tileOf(((ViewGroup) view).getChildAt(i), name);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    /**
     * Up to 100 rounds of running the pending main-thread tasks, checking, then sleeping 50 ms
     * (about 5 s). Idling first lets results that background work posts to the main thread reach
     * the views before each check.
     */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        // One last check after the rounds, so a timeout fails with a message instead of passing
        // silently.
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
