/*
 * Checks that the home, theme, appearance, remote, header-control and layout rows store what they
 * show, and that a running MainActivity redraws from those values. Several tests build the home,
 * record its view tree with look, press a row on a settings screen opened through
 * SettingsJobsTest.open, then pause and resume the home and settle so it reads the stored values
 * again. Setup and the home() accessor come from a SettingsAppsJobsTest instance. Some tests
 * change static fields of RemoteKeyStore, SyncScheduler or HubCache and put the ones they rely on
 * back before returning.
 */
package ru.brivotra.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.brivotra.launcher.SettingsAppsJobsTest.settle;
import static ru.brivotra.launcher.SettingsJobsTest.open;
import static ru.brivotra.launcher.SettingsJobsTest.press;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.core.HomeScreen;
import app.core.Prefs;
import app.core.RemoteKeyStore;

/** The home, theme and appearance rows, and the running home that reads what they store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SettingsLookRowsTest {
    /**
     * Helper test instance whose setUp prepares the shared state here and whose home() returns the
     * running home the start-page and recent-row checks read.
     */
    private final SettingsAppsJobsTest apps = new SettingsAppsJobsTest();

    @Before
    public void setUp() {
        // Delegates setup so these tests start from the same prepared state as
        // SettingsAppsJobsTest.
        apps.setUp();
    }

    /** What the home draws: each view's class and size, text size, colour and weight, background colour and alpha. */
    static String look(View view) {
        // Each view gives one line, starting with class name, size, alpha and visibility; for
        // example, a visible 200x50 TextView at full alpha begins "TextView200x50 1.0 0", since
        // View.VISIBLE is 0.
        StringBuilder out = new StringBuilder(view.getClass().getSimpleName()).append(view.getWidth()).append('x').append(view.getHeight()).append(' ').append(view.getAlpha()).append(' ').append(view.getVisibility());
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A null typeface is written as weight 0, so views without a typeface still yield a
            // stable line instead of throwing.
            out.append(' ').append(text.getTextSize()).append(' ').append(text.getCurrentTextColor()).append(' ').append(text.getTypeface() == null ? 0 : text.getTypeface().getWeight());
        }
        if (view instanceof android.widget.ImageView) {
            out.append(" image ").append(((android.widget.ImageView) view).getDrawable() != null);
        }
        // Only plain colour and gradient backgrounds add a colour; other drawables leave the line
        // without a bg part, so changes to them go unseen here.
        if (view.getBackground() instanceof ColorDrawable) {
            out.append(" bg").append(((ColorDrawable) view.getBackground()).getColor());
        } else if (view.getBackground() instanceof GradientDrawable) {
            out.append(" bg").append(((GradientDrawable) view.getBackground()).getColor());
        }
        // Children are appended depth first on their own lines, so the string for the root covers
        // the whole tree, and any change in size, colour, alpha or order anywhere makes the
        // strings differ.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append('\n').append(look(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Presses the row on its screen and tells whether the running home, shown again, looks otherwise. */
    private static boolean changesTheHome(ActivityController<MainActivity> home, String section, String row) throws InterruptedException {
        // The snapshot is taken before the row is pressed, so the comparison covers only what the
        // press and the re-read change; the home must already be set up and settled.
        String before = look(home.get().rootLayout);
        press(open(section), row);
        // Pausing and resuming makes the home redraw from the stored values, and settle lets the
        // posted redraw finish before the second snapshot.
        home.pause().resume();
        settle();
        return !before.equals(look(home.get().rootLayout));
    }

    @Test
    public void reduceTransparencyAccentTextSizeAndBackgroundChangeTheRunningHome() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertTrue(changesTheHome(home, "home", "reduceTransparency"));
        assertTrue(changesTheHome(home, "themes", "Акцент"));
        assertTrue(changesTheHome(home, "appearance", "Размер текста"));
        assertTrue(changesTheHome(home, "appearance", "Фон"));
        // The background row stores "video" under the key bg, which the home reads.
        assertEquals("video", Prefs.getString(home.get(), "bg"));
    }

    @Test
    public void startPageAndRecentRowsAreReadByTheHome() throws Exception {
        SettingsActivity settings = open("home");
        press(settings, "Стартовая страница");
        // The start-page row is read when the home is built, so apps.home() is expected to open on
        // the APPS page.
        assertEquals(HomeScreen.APPS, apps.home().currentPage);
        // Putting the app first in the recent order lets the next assertion see it at index 0 of
        // the home's recent items.
        Prefs.moveToFront(settings, SettingsAppsJobsTest.SPOTIFY);
        assertEquals(SettingsAppsJobsTest.SPOTIFY, ((app.core.AppEntry) apps.home().getRecentItems().get(0)).key);
        // The showRecent row turns the recent list off, after which the home reports no recent
        // items at all.
        press(settings, "showRecent");
        assertTrue(apps.home().getRecentItems().isEmpty());
    }

    @Test
    public void slotFollowsTheMainThemeAndTheOtherRowsShowTheHomeAsSet() throws Exception {
        // Giving the app a known icon in the package manager means the preview's dock has an icon
        // to load for that key.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(SettingsAppsJobsTest.SPOTIFY, new ColorDrawable(0xFF1DB954));
        SettingsActivity settings = open("themes");
        settle();
        // The preview's dock gets the apps' loaded icons.
        assertTrue(settings.activePreview.appIcons.containsKey(SettingsAppsJobsTest.SPOTIFY));
        // Focus moves first to the oled row and then to the community-themes row; after the second
        // move the preview carries no theme override.
        SettingsActivity.findTabView(settings.listContainer, "oled").requestFocus();
        SettingsActivity.findTabView(settings.listContainer, "Темы сообщества").requestFocus();
        assertNull(settings.activePreview.themeOverride);
        settings.pushScreen("themeday");
        press(settings, "paper");
        assertEquals("paper", Prefs.getString(settings, "themeDay"));
        settings.pushScreen("themeday");
        press(settings, "main");
        // Picking main stores an empty themeDay, so the day slot follows the main theme, and the
        // screen returns to themes.
        assertEquals("", Prefs.getString(settings, "themeDay"));
        assertEquals("themes", settings.currentScreen());
    }

    @Test
    public void brandMarkIsPreviewedOnFocusAndStoredForTheApp() throws Exception {
        SettingsActivity settings = open("appicon:" + SettingsAppsJobsTest.SPOTIFY);
        settle();
        // Focusing a variant only previews it; the stored style is checked after the press that
        // follows.
        SettingsActivity.findTabView(settings.listContainer, "icon:mark:kinopoisk").requestFocus();
        assertEquals("mark:kinopoisk", settings.activePreview.iconVariant(SettingsAppsJobsTest.SPOTIFY));
        press(settings, "icon:mark:kinopoisk");
        assertEquals("mark:kinopoisk", Prefs.getAppIconStyle(settings, SettingsAppsJobsTest.SPOTIFY));
    }

    @Test
    public void remoteOptionsAreStoredForTheServiceAndTheKeyWaitEndsAfterAMinute() throws Exception {
        SettingsActivity settings = open("remote");
        boolean bypass = RemoteKeyStore.gameBypass;
        press(settings, "gameBypass");
        // The toggle is read back from the remote_options preferences with the old value as
        // default, so the assertion holds only if the row wrote the flipped value.
        assertEquals(!bypass, settings.getSharedPreferences("remote_options", 0).getBoolean("gameBypass", bypass));
        press(settings, "Громкость");
        assertEquals("fast", RemoteKeyStore.volFixMode);
        // One assignment is stored first so that the reset row has something to remove, and zero
        // keys afterwards shows it cleared them.
        RemoteKeyStore.INSTANCE.saveKey(settings, KeyEvent.KEYCODE_PROG_RED, "", "home", 1);
        press(settings, "Сбросить назначения");
        assertEquals(0, RemoteKeyStore.INSTANCE.loadKeys(settings).size());
        // Without the service, the wait for a key ends after 60 s and the screen itself takes the next one.
        press(settings, "Добавить кнопку");
        // Idling the main looper for 61 seconds passes the one-minute wait, so the green key that
        // follows is handled by the screen, which opens its remotepick screen for that key code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_GREEN));
        assertTrue(settings.currentScreen().startsWith("remotepick:" + KeyEvent.KEYCODE_PROG_GREEN));
        // The key store's options and wait stay in static fields for the next tests.
        RemoteKeyStore.armTimeout(false);
        RemoteKeyStore.gameBypass = bypass;
        RemoteKeyStore.volFixMode = "standard";
    }

    @Test
    public void controlCenterButtonShowsItsLabelOpensThePanelAndGoesWithItsRow() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // The control-centre button is found by its tag; focusing it writes its name into the
        // shared focus label, and clicking it shows the overlay.
        View button = home.get().quietHomeControls.findViewWithTag("control_center");
        assertTrue(button.requestFocus());
        assertEquals("Пункт управления", home.get().utilFocusLabel.getText().toString());
        assertEquals(View.VISIBLE, home.get().utilFocusLabel.getVisibility());
        button.performClick();
        settle();
        assertTrue(app.core.Navigator.isOverlayShowing());
        app.core.Navigator.dismissOverlay();
        // Turning off the showControlCenterButton row and resuming the home rebuilds the controls
        // without the button, so the tag lookup returns null.
        press(open("home"), "showControlCenterButton");
        home.pause().resume();
        settle();
        assertNull(home.get().quietHomeControls.findViewWithTag("control_center"));
    }

    @Test
    public void headerControlsShowIconsWithTheFocusedNameAndWordsAfterTheirRow() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        TextView apps = home.get().quietHomeControls.findViewWithTag("apps");
        // By default the header control has no text of its own; its name appears only in the focus
        // label while it has focus.
        assertEquals("", apps.getText().toString());
        assertTrue(apps.requestFocus());
        assertEquals("Приложения", home.get().utilFocusLabel.getText().toString());
        SettingsActivity settings = open("home");
        // After two presses of this row and a resume, the control carries its own word and the
        // focus label stays hidden when it gets focus.
        press(settings, "Кнопки в шапке");
        press(settings, "Кнопки в шапке");
        home.pause().resume();
        settle();
        TextView words = home.get().quietHomeControls.findViewWithTag("apps");
        assertEquals("Приложения", words.getText().toString());
        assertTrue(words.requestFocus());
        assertEquals(View.GONE, home.get().utilFocusLabel.getVisibility());
    }

    @Test
    public void vpnControlFollowsTheStateAndOpensTheVpnScreenAndReeloControlCountsNewEpisodesAndOpensItsPage() throws Exception {
        // Starts from a fresh VPN snapshot, so the controls are built from a known state.
        app.core.SyncScheduler.currentState = new app.core.VpnSnapshot();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        settle();
        View vpn = home.quietHomeControls.findViewWithTag("vpn");
        assertTrue(vpn.requestFocus());
        // A state change (connect refused without the licence) rebuilds the controls and relabels the focused VPN control.
        app.core.SyncScheduler.connect(home);
        settle();
        app.core.SyncScheduler.currentState = new app.core.VpnSnapshot();
        View rebuilt = home.quietHomeControls.findFocus();
        // The focused control after the state change is a new view that still carries the vpn tag,
        // so focus was moved onto the rebuilt control.
        assertNotEquals(vpn, rebuilt);
        assertEquals("vpn", rebuilt.getTag());
        assertEquals(app.core.SyncScheduler.getStatusLabel(home), home.utilFocusLabel.getText().toString());
        // Both click and long click start an activity whose section extra is vpn.
        rebuilt.performClick();
        assertEquals("vpn", shadowOf(home).getNextStartedActivity().getStringExtra("section"));
        rebuilt.performLongClick();
        assertEquals("vpn", shadowOf(home).getNextStartedActivity().getStringExtra("section"));
        // Behind the refused licence (which cleared the hub): the hub's file holds two new episodes, one of them opened, and is read as by a new process.
        RuntimeEnvironment.getApplication().getSharedPreferences("home", 0).edit().putStringSet("openedNews", java.util.Set.of("reelo://1")).commit();
        app.core.HubCache.writeCachedJson(home, "{\"ok\":true,\"newEpisodes\":[{\"title\":\"Дюна\",\"intentUri\":\"reelo://1\"},{\"title\":\"Аватар\",\"intentUri\":\"reelo://2\"}]}");
        // Clearing the in-memory snapshot makes refreshAsync read the hub file that was just
        // written.
        app.core.HubCache.snapshot = null;
        app.core.HubCache.refreshAsync(home);
        settle();
        assertTrue(home.quietHomeControls.findViewWithTag("reelo").requestFocus());
        assertEquals("Reelo · новых серий: 1", home.utilFocusLabel.getText().toString());
        // After the notifications row is pressed and the home resumes, focus goes to apps and
        // back, and the label then shows the bare name without a count.
        press(open("reelo"), "reeloNotifications");
        controller.pause().resume();
        settle();
        assertTrue(home.quietHomeControls.findViewWithTag("apps").requestFocus());
        assertTrue(home.quietHomeControls.findViewWithTag("reelo").requestFocus());
        assertEquals("Reelo", home.utilFocusLabel.getText().toString());
        home.quietHomeControls.findViewWithTag("reelo").performClick();
        assertEquals(HomeScreen.REELO, home.currentPage);
    }

    @Test
    public void nordHeaderLeavesItsClockClear() throws Exception {
        // The nord layout is stored before the home is built, so the first layout pass already
        // uses it.
        RuntimeEnvironment.getApplication().getSharedPreferences("home", 0).edit().putString("layout", "nord").commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // The clock is taken as the parent of the first TextView whose text is exactly ":".
        View clock = (View) withText(home.homeView, ":").getParent();
        android.graphics.Rect clockRect = new android.graphics.Rect();
        android.graphics.Rect controlsRect = new android.graphics.Rect();
        clock.getGlobalVisibleRect(clockRect);
        home.quietHomeControls.getGlobalVisibleRect(controlsRect);
        // Fails when either rectangle is empty or the two overlap, so the clock must be drawn and
        // clear of the header controls.
        assertFalse(clockRect.isEmpty() || controlsRect.isEmpty() || android.graphics.Rect.intersects(clockRect, controlsRect));
    }

    /**
     * Depth-first search that returns the first view whose whole text equals the given string, or
     * null when none does.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
