/*
 * Tests the app-search keypad built by DialogFactory.rebuildKeypad and the remote-key listener
 * TextEntryKeyListener against a fixed list of three apps. On-screen key clicks and remote key
 * events both edit the typed text, and after each edit the matching apps are written into
 * resultApps and their views into the results layout. The language key rebuilds the keypad with
 * Cyrillic letters and keeps focus on itself.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app-search keypad: keys and remote keys edit the text, the matching apps are redrawn, "lang" swaps the letters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppSearchKeypadTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity, views and
     * holders.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final FrameLayout keypad = new FrameLayout(activity);
    final LinearLayout results = new LinearLayout(activity);
    final TextView text = new TextView(activity);
    final ArrayList resultViews = new ArrayList();
    final ArrayList resultApps = new ArrayList();
    final BooleanHolder cyrillic = new BooleanHolder();
    final Holder typed = new Holder();
    final Dialog dialog = new Dialog(activity);
    final AppIconLoader loader = new AppIconLoader(activity);

    static AppEntry app(String pkg, String label) {
        return new AppEntry(new ComponentName(pkg, pkg + ".Main"), label, false, true);
    }

    /**
     * The app list is static, so it is cleared after each test to keep these three apps from
     * leaking into other tests.
     */
    @After
    public void forgetApps() {
        AppIconLoader.cachedApps = null;
    }

    void build() {
        // Three apps with Latin and Cyrillic labels give each search string a known single match.
        AppIconLoader.cachedApps = Arrays.asList(app("ru.kinopoisk.tv", "Кинопоиск"), app("com.google.android.youtube.tv", "YouTube"),
                app("ru.ivi.client", "Ivi"));
        typed.value = "";
        activity.setContentView(keypad);
        DialogFactory.rebuildKeypad(keypad, cyrillic, 0, 0, activity, new Holder(), new Holder(), ThemeColors.DEFAULT, false, 9, typed,
                new Holder(), results, text, resultViews, resultApps, new Holder(), new Holder(), loader, 100, 100, 48, 4, 8, dialog,
                null, 5, false);
    }

    /**
     * Looks up a key by its exact label in the keypad's first child, read as a column of rows of
     * TextViews; a missing label fails the test with an AssertionError.
     */
    TextView key(String label) {
        ViewGroup rows = (ViewGroup) keypad.getChildAt(0);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                TextView key = (TextView) row.getChildAt(c);
                if (key.getText().toString().equals(label)) {
                    return key;
                }
            }
        }
        throw new AssertionError("no key " + label);
    }

    @Test
    public void keysEditTheTextAndRedrawTheMatchingApps() {
        build();
        key("y").performClick();
        key("o").performClick();
        assertEquals("yo", text.getText().toString());
        // "yo" matches only YouTube, the second app, and its view is the first child of the
        // results layout.
        assertEquals(Arrays.asList(AppIconLoader.cachedApps.get(1)), resultApps);
        assertSame(resultViews.get(0), results.getChildAt(0));
        key("⌫").performClick();
        key("i").performClick();
        // "yi" matches no label; after two more deletions the text is empty, and "i" then matches
        // only Ivi.
        assertEquals(0, resultApps.size());
        key("⌫").performClick();
        key("⌫").performClick();
        key("i").performClick();
        assertEquals(Arrays.asList(AppIconLoader.cachedApps.get(2)), resultApps);
    }

    @Test
    public void langRebuildsWithCyrillicLettersAndKeepsFocusOnIt() {
        build();
        // Before the switch the language key reads "RU"; after it, the rebuilt keypad labels it
        // "EN" and gives it focus.
        View lang = key("RU");
        lang.performClick();
        assertEquals(true, cyrillic.enabled);
        TextView again = key("EN");
        assertEquals(true, again.isFocused());
        // The Cyrillic "к" matches only the first app.
        key("к").performClick();
        assertEquals(Arrays.asList(AppIconLoader.cachedApps.get(0)), resultApps);
    }

    @Test
    public void remoteKeysTypeLowercaseAndDelete() {
        build();
        TextEntryKeyListener keys = new TextEntryKeyListener(100, 100, 48, 4, 8, 5, activity, dialog, results, text, resultViews, resultApps,
                loader, null, typed, new Holder(), new Holder(), new Holder(), new Holder(), new Holder(), ThemeColors.DEFAULT, false);
        // Remote letter keys arrive as key codes and are typed in lowercase, so KEYCODE_Y then
        // KEYCODE_O give "yo" and one match.
        keys.onKey(dialog, KeyEvent.KEYCODE_Y, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Y));
        keys.onKey(dialog, KeyEvent.KEYCODE_O, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_O));
        assertEquals("yo", typed.value);
        assertEquals(1, resultApps.size());
        keys.onKey(dialog, KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("y", text.getText().toString());
    }
}
