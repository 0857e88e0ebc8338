/*
 * Installs two leanback apps and drives SettingsActivity with D-pad presses on rows found by tag,
 * then builds MainActivity to check that the home reflects each choice: hiding, placing on the
 * home, folders, icon pack and per-app icon style, and locking behind a PIN. Static caches in
 * AppIconLoader, IconHelper and Prefs outlive a test, so setUp clears them before installing, and
 * home() drops the app cache again so each home lists the current install. Background work gets
 * time through settle, which idles the main looper fifteen times with short sleeps; press settles
 * before finding a row and after the key events.
 */
package ru.brivotra.launcher;

import static ru.brivotra.launcher.HomeJobsTest.entry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.AppEntry;
import app.core.AppIconLoader;
import app.core.IconHelper;
import app.core.Prefs;

/** Hidden apps, the home's apps, folders, icons and locked apps through the settings screens of the apps and their icons, and the home that reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SettingsAppsJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The package each test hides, places, locks or restyles.
     */
    static final String SPOTIFY = "com.spotify.tv.android";

    @Before
    public void setUp() {
        // Cleared before installing so a list cached by an earlier test cannot hide the packages
        // installed here.
        AppIconLoader.cachedApps = null;
        IconHelper.cachedList = null;
        Prefs.cache.clear();
        Prefs.lockedApps = null;
        install("com.google.android.youtube.tv", "YouTube", Intent.ACTION_MAIN, Intent.CATEGORY_LEANBACK_LAUNCHER);
        install(SPOTIFY, "Spotify", Intent.ACTION_MAIN, Intent.CATEGORY_LEANBACK_LAUNCHER);
    }

    /**
     * Registers the package and an exported MainActivity whose intent filter carries the given
     * action and category; activity queries find the app only through that filter, which is how
     * the icon pack is told apart by its theme action.
     */
    private void install(String pkg, String label, String action, String category) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName cn = new ComponentName(pkg, pkg + ".MainActivity");
        // On a repeat call this returns the existing ActivityInfo, so installing the same package
        // twice edits one activity.
        android.content.pm.ActivityInfo activity = shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    static void settle() throws InterruptedException {
        // Fifteen rounds of idle plus a 20 ms sleep give roughly 300 ms for background threads to
        // post results back to the main looper.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The section extra picks the screen SettingsActivity opens on.
     */
    private SettingsActivity open(String section) {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class).putExtra("section", section)).setup().get();
    }

    /** Focuses the row tagged tag and presses CENTER on it. */
    private static void press(SettingsActivity activity, String tag) throws InterruptedException {
        settle();
        // Settling first lets a freshly opened screen add its rows; the assertion message names
        // the tag and the current screen when a row is missing.
        View row = SettingsActivity.findTabView(activity.listContainer, tag);
        assertNotNull("row " + tag + " on " + activity.currentScreen(), row);
        row.requestFocus();
        // Both DOWN and UP are dispatched so a handler acting on either edge of the key fires.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        settle();
    }

    MainActivity home() throws InterruptedException {
        // Dropped again so the home built here reloads the apps instead of reusing a list from
        // before the settings changed.
        AppIconLoader.cachedApps = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    @Test
    public void hiddenScreenHidesAnAppFromTheHomeAndShowsItAgain() throws Exception {
        // The controller is kept so the home can be paused while settings change and resumed to
        // reread them; the same MainActivity instance is checked each time.
        org.robolectric.android.controller.ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MainActivity main = home.get();
        AppEntry spotify = entry(main, SPOTIFY);
        assertTrue(main.libraryItems.contains(spotify));
        home.pause();
        SettingsActivity settings = open("home");
        press(settings, "Скрытые приложения");
        assertEquals("hidden", settings.currentScreen());
        press(settings, "hide:" + SPOTIFY);
        assertTrue(settings.library.isHidden(SPOTIFY));
        home.resume();
        assertFalse(main.libraryItems.contains(spotify));
        home.pause();
        // A second press on the same row toggles the app back, which the resumed home must show
        // again.
        press(settings, "hide:" + SPOTIFY);
        home.resume();
        assertTrue(main.libraryItems.contains(spotify));
    }

    @Test
    public void editorPutsAnAppOnTheHomeAndTakesItOff_foldersListTheLibrarysFolders() throws Exception {
        SettingsActivity settings = open("home");
        press(settings, "Приложения на главном");
        press(settings, "add:" + SPOTIFY);
        // Favorites hold package names, while homeItems holds the AppEntry objects that entry
        // looks up.
        assertEquals(List.of(SPOTIFY), settings.getFavorites());
        MainActivity main = home();
        assertEquals(List.of(entry(main, SPOTIFY)), main.homeItems());
        press(settings, "hm:" + SPOTIFY);
        assertTrue(settings.getFavorites().isEmpty());
        assertEquals("Убрано: Spotify", settings.accessStatus);

        // The folder is created directly in the library, not through a screen; navigateBack
        // returns to the list holding the folders row.
        String id = settings.library.getOrCreateFolder("Кино").id;
        settings.library.addAppToFolder(SPOTIFY, id);
        settings.navigateBack();
        press(settings, "Папки");
        press(settings, "folder:" + id);
        assertNotNull(settings.shownDialog);
        // A freshly built home reads the folder name back, so the assignment is stored, not held
        // only by the settings activity.
        assertEquals("Кино", home().library.findFolderByApp(SPOTIFY).name);
    }

    @Test
    public void iconPackAndOneAppsIconAreStoredWhereTheIconsAreBound() throws Exception {
        // Installed with a theme action and the default category, so it is offered on the
        // icon-pack screen.
        install("com.example.pack", "Пакет значков", "org.adw.launcher.THEMES", Intent.CATEGORY_DEFAULT);
        SettingsActivity settings = open("appearance");
        press(settings, "Значки");
        press(settings, "Набор значков");
        assertEquals("iconpack", settings.currentScreen());
        press(settings, "pack:com.example.pack");
        assertEquals("com.example.pack", Prefs.getString(settings, "iconPack"));
        // Choosing a pack stores it and returns to the icons screen.
        assertEquals("icons", settings.currentScreen());
        press(settings, "Значки приложений");
        press(settings, "appicon:" + SPOTIFY);
        assertEquals("Значок: Spotify", settings.titleText.getText().toString());
        press(settings, "icon:mono");
        assertEquals("mono", Prefs.getAppIconStyle(settings, SPOTIFY));
        // Choosing a style stores it per package and returns to the app list.
        assertEquals("iconapps", settings.currentScreen());
    }

    @Test
    public void lockedAppChosenInTheSettingsAsksForThePinOnTheHome() throws Exception {
        // The PIN is stored before locking so the home has a code to ask for.
        Prefs.setPinCode(app, "1234");
        SettingsActivity settings = open("profiles");
        press(settings, "Приложения под PIN-кодом");
        press(settings, "lock:" + SPOTIFY);
        assertTrue(Prefs.getLockedApps(settings).contains(SPOTIFY));
        MainActivity main = home();
        main.launchApp(entry(main, SPOTIFY));
        // Nothing is started while the PIN prompt, held in activeDialog, is open.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(main.activeDialog);
    }
}
