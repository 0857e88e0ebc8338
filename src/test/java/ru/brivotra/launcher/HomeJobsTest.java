/*
 * Runs MainActivity under Robolectric in a 960×540 dp landscape television configuration and
 * checks behaviour end to end. This covers launches, menus, layouts, theme slots on clock ticks,
 * TV inputs, voice search, screen-time and kids limits, the TV-provider page and navigation
 * sounds. setUp clears static caches in Prefs and AppIconLoader, takes the instrumentation out of
 * touch mode so D-pad focus behaves as on a TV, and installs one launcher app. Tests start the
 * activity with start and send keys with key, then call settle after each step so posted and
 * background work lands before the assertions. started pops one launched intent at a time from the
 * shadow application's queue.
 */
package ru.brivotra.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowAlertDialog;

import app.core.AppEntry;
import app.core.AppFolder;
import app.core.AppIconLoader;
import app.core.AppStyle;
import app.core.AssetSoundPool;
import app.core.HomeScreen;
import app.core.LiveTvInput;
import app.core.Navigator;
import app.core.Prefs;
import app.core.RemoteKeyStore;
import app.core.ScreenTimeTracker;
import app.core.SoundManager;
import app.core.SyncScheduler;
import app.core.SmartHomePanelTest;
import app.core.TvProviderJobsTest;
import app.core.WatchNextItem;
import app.core.WatchNextUtils;

/** Through MainActivity: home styles, launch and its checks, app menu, library, package events, search, inputs, autostart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HomeJobsTest {
    /**
     * Robolectric gives each test a fresh application; the helpers all work on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // These caches are static and outlive a single test, so they are cleared and each start
        // reads the package manager and preferences again.
        AppIconLoader.cachedApps = null;
        Prefs.cache.clear();
        Prefs.lockedApps = null;
        Prefs.kidsApps = null;
        ((android.app.Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry")
                .getMethod("getInstrumentation").invoke(null)).setInTouchMode(false);
        // Every test starts with this one app installed; its label is what the focus checks look
        // for.
        install("com.google.android.youtube.tv", "YouTube");
    }

    /**
     * Installs a package with one exported activity whose filter holds MAIN with both LAUNCHER and
     * LEANBACK_LAUNCHER, so a query for either category resolves it. The label is set as a plain
     * string on both the application and the activity, since there are no resources to load it
     * from.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName cn = new ComponentName(pkg, pkg + ".MainActivity");
        android.content.pm.ActivityInfo ai = shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        ai.nonLocalizedLabel = label;
        ai.exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    /**
     * Fifteen rounds of idling the main looper and sleeping 20 ms, about 300 ms in all, so results
     * posted from background threads get to run before the next check.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private MainActivity start() throws InterruptedException {
        // setup() takes the activity through create, start, post-create and resume, and makes it
        // visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    private static void key(MainActivity activity, int code) throws InterruptedException {
        // Down, then up, through the activity, as a remote sends them; settle then lets the
        // reaction finish.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        settle();
    }

    private Intent started() {
        // Pops the next started activity from the shadow application's queue, or returns null if
        // none is left. Each call consumes one intent, so a second call sees the next start.
        return shadowOf(app).getNextStartedActivity();
    }

    static AppEntry entry(MainActivity activity, String pkg) {
        // Linear search of the loaded app list by package name; it returns null when the package
        // is absent, which the package-event test relies on.
        for (AppEntry app : activity.appList) {
            if (app.packageName.equals(pkg)) return app;
        }
        return null;
    }

    @Test
    public void everyStyleShowsTheAppFocusedAndCenterLaunchesIt() throws Exception {
        // Each of the eight layouts is set in turn, with the static caches cleared so the new
        // activity reads it. Every home must open with the installed app focused, its content
        // description starting with that app's label, and centre must launch it.
        for (String style : new String[]{"focus", "stage", "bento", "list", "console", "grid", "nord", "dock"}) {
            AppIconLoader.cachedApps = null;
            Prefs.cache.clear();
            Prefs.getPrefs(app).edit().putString("layout", style).commit();
            MainActivity activity = start();
            View focused = activity.getWindow().getDecorView().findFocus();
            assertNotNull(style, focused);
            assertTrue(style, String.valueOf(focused.getContentDescription()).startsWith("YouTube"));
            key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
            Intent intent = started();
            assertNotNull(style, intent);
            assertEquals(style, "com.google.android.youtube.tv", intent.getComponent().getPackageName());
            activity.finish();
        }
    }

    @Test
    public void quietModeStopsTheLaunchAndALockedAppAsksForThePin() throws Exception {
        MainActivity activity = start();
        AppEntry youtube = entry(activity, "com.google.android.youtube.tv");
        // With quietMode on, launchApp starts nothing.
        Prefs.getPrefs(app).edit().putBoolean("quietMode", true).commit();
        activity.launchApp(youtube);
        assertNull(started());
        // The app is then locked behind PIN 1234. launchApp only shows the PIN dialog; entering
        // the same PIN and pressing the positive button starts the app.
        Prefs.getPrefs(app).edit().putBoolean("quietMode", false).putString("lockedApps", youtube.packageName).commit();
        Prefs.setPinCode(app, "1234");
        activity.launchApp(youtube);
        assertNull(started());
        AlertDialog pin = (AlertDialog) activity.activeDialog;
        ((android.widget.EditText) shadowOf(pin).getView()).setText("1234");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(youtube.packageName, started().getComponent().getPackageName());
    }

    @Test
    public void appMenuUninstallStartsTheDeleteScreen() throws Exception {
        MainActivity activity = start();
        activity.actions.onAppLongClick(entry(activity, "com.google.android.youtube.tv"));
        // Item 2 of the long-press menu is expected to be uninstall, which sends ACTION_DELETE
        // with a package: URI for the app.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        settle();
        Intent intent = started();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals(Uri.parse("package:com.google.android.youtube.tv"), intent.getData());
    }

    @Test
    public void hidingFromTheMenuTakesTheAppOffTheHomeAndFavouritesChooseTheCards() throws Exception {
        install("com.spotify.tv.android", "Spotify");
        MainActivity activity = start();
        AppEntry spotify = entry(activity, "com.spotify.tv.android");
        // The second app becomes the only favourite, and renderHome redraws the home so it is the
        // only card.
        Prefs.putString(activity, "favorites", spotify.key);
        activity.renderHome();
        assertEquals(List.of(spotify), activity.homeItems());
        activity.showAppMenu(spotify);
        // Item 3 of the app menu hides the app: the library marks its key hidden and it drops out
        // of libraryItems.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        settle();
        assertTrue(activity.library.isHidden(spotify.key));
        assertFalse(activity.libraryItems.contains(spotify));
    }

    @Test
    public void anInstalledPackageJoinsTheHomeOnItsBroadcast() throws Exception {
        MainActivity activity = start();
        assertNull(entry(activity, "com.spotify.tv.android"));
        // The app is installed after the home has loaded. It must appear in both the app list and
        // the home cards once the PACKAGE_ADDED broadcast has been handled.
        install("com.spotify.tv.android", "Spotify");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.spotify.tv.android")));
        settle();
        assertNotNull(entry(activity, "com.spotify.tv.android"));
        assertTrue(activity.homeItems().contains(entry(activity, "com.spotify.tv.android")));
    }

    @Test
    public void searchKeyStartsVoiceRecognitionForResult() throws Exception {
        MainActivity activity = start();
        // The search key must start speech recognition for a result, with request code 7105.
        key(activity, KeyEvent.KEYCODE_SEARCH);
        org.robolectric.shadows.ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.speech.action.RECOGNIZE_SPEECH", sent.intent.getAction());
        assertEquals(7105, sent.requestCode);
    }

    @Test
    public void theClockTickAppliesTheNightThemeSlotWhileNightModeIsOnAndTheDaySlotAfter() throws Exception {
        // Night mode on with both theme slots set; the first clock tick after start copies the
        // night slot into both the theme and the layout preference.
        Prefs.getPrefs(app).edit().putString("themeDay", "bento").putString("themeNight", "nord").putString("nightMode", "on").commit();
        start();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        settle();
        assertEquals("nord", Prefs.getString(app, "theme"));
        assertEquals("nord", Prefs.getString(app, "layout"));
        // The edit bypasses Prefs, so its static cache is cleared and the next tick sees night
        // mode off; the day slot then sets the layout.
        Prefs.getPrefs(app).edit().putString("nightMode", "off").commit();
        Prefs.cache.clear();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        settle();
        assertEquals("bento", Prefs.getString(app, "layout"));
    }

    @Test
    public void anHdmiInputBecomesACardThatSwitchesToIt() throws Exception {
        MainActivity activity = start();
        String id = "com.example.tv/.HdmiInputService/HW5";
        // The input, handed over as a LiveTvInput, becomes the last home card. Opening it sends
        // ACTION_VIEW with the input id in the TV input id extra.
        activity.acceptInputs(List.of(new LiveTvInput(1007, 0, id, "HDMI 1", "HDMI1", false)));
        settle();
        Object card = activity.homeItems().get(activity.homeItems().size() - 1);
        activity.checkLaunchAccess(card);
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(id, intent.getStringExtra("android.media.tv.extra.INPUT_ID"));
    }

    @Test
    public void wakingAfterAMinuteCountsDownAndStartsTheAutostartApp() throws Exception {
        // Autostart on wake, with the installed app as target and a delay setting of 1.
        Prefs.getPrefs(app).edit().putBoolean("autostartOnWake", true).putString("autostartTarget", "com.google.android.youtube.tv")
                .putString("autostartDelay", "1").commit();
        MainActivity activity = start();
        // The screen goes off, the clock moves on 61 s (just over a minute), and the screen comes
        // back on. Within 400 ms a launch must be pending, and 3 s later the target app must have
        // been started.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertTrue(activity.autoLaunchPending);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        Intent intent = started();
        assertNotNull(intent);
        assertEquals("com.google.android.youtube.tv", intent.getComponent().getPackageName());
    }

    /** In kids mode the home refuses an app off the kids list; the «kids» screen's row allows it. */
    @Test
    public void kidsModeRefusesAnAppUntilTheKidsScreenAllowsIt() throws Exception {
        MainActivity activity = start();
        AppEntry youtube = entry(activity, "com.google.android.youtube.tv");
        // In kids mode an app that is not on the kids list is refused with a toast. Pressing its
        // row on the kids settings screen, through SettingsJobsTest's helpers, lets the next
        // launch through.
        Prefs.putBoolean(app, "kidsMode", true);
        activity.launchApp(youtube);
        assertNull(started());
        assertEquals("Недоступно в детском режиме", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        SettingsJobsTest.press(SettingsJobsTest.open("kids"), "kids:" + youtube.packageName);
        activity.launchApp(youtube);
        assertEquals(youtube.packageName, started().getComponent().getPackageName());
    }

    /** An app over its limit (sent home by the service, or opened from the home) gets «Продлить на 30 мин»; the PIN gives 30 minutes. */
    @Test
    public void anAppOverItsLimitGetsThirtyMoreMinutesBehindThePin() throws Exception {
        String yt = "com.google.android.youtube.tv";
        // refreshDay fills todayKey, so the stored day equals today's key. The app has a limit of
        // 30 and has used 1 800 000 ms, which is 30 × 60 000, thirty minutes.
        ScreenTimeTracker.refreshDay();
        app.getSharedPreferences("screentime", 0).edit().putString("day", ScreenTimeTracker.todayKey)
                .putString("limits", "{\"" + yt + "\":30}").putString("used", "{\"" + yt + "\":1800000}").commit();
        // loaded = false makes the tracker read these preferences again. setPending marks the app,
        // and the start must then show a dialog.
        ScreenTimeTracker.loaded = false;
        ScreenTimeTracker.setPending(yt);
        MainActivity activity = start();
        assertTrue(activity.activeDialog.isShowing());
        activity.activeDialog.dismiss();
        // Once that dialog is dismissed, opening the app from the home is refused too.
        activity.launchApp(entry(activity, yt));
        assertNull(started());
        Prefs.setPinCode(app, "1234");
        // Typing the PIN digits into the active dialog records 30 extra minutes in extraTime,
        // after which the launch goes through.
        for (int code : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4}) {
            activity.activeDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
        assertEquals(30, ScreenTimeTracker.extraTime.optInt(yt));
        activity.launchApp(entry(activity, yt));
        assertEquals(yt, started().getComponent().getPackageName());
        // Static flag reset so later tests reload the tracker.
        ScreenTimeTracker.loaded = false;
    }

    /** A setting written while the home is away shows on return; the tick that switches the theme slot rebuilds the home in it. */
    @Test
    public void settingsWrittenAwayAndTheTickThemeSlotRebuildTheRunningHome() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // The layout is written while the activity is paused; resume must pick it up, so
        // layoutMode becomes grid.
        home.pause();
        Prefs.putString(app, "layout", "grid");
        home.resume();
        settle();
        assertEquals("grid", home.get().layoutMode);
        // Night slot set while the home runs: the tick must change the live activity's layoutMode,
        // not only the preference.
        Prefs.getPrefs(app).edit().putString("themeNight", "nord").putString("nightMode", "on").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        settle();
        assertEquals("nord", home.get().layoutMode);
    }

    /** The home with its header's VPN control focused, and the VPN then switched off (as a restored backup does). */
    private MainActivity vpnControlFocusedThenOff() throws Exception {
        MainActivity activity = start();
        // The header's VPN control must take focus. The VPN is then marked disabled in its
        // preferences with no redraw, so focus still sits on a control the next redraw will drop.
        assertTrue(activity.quietHomeControls.findViewWithTag("vpn").requestFocus());
        app.getSharedPreferences("redesk_vpn", 0).edit().putBoolean("enabled", false).commit();
        return activity;
    }

    /** The VPN's state change (HomeActionRunnable 5) redraws the header without the focused VPN control: focus falls to its first control. */
    @Test
    public void theVpnStateRedrawsTheHeaderAndRefocusesWhenItsControlIsGone() throws Exception {
        MainActivity activity = vpnControlFocusedThenOff();
        // Delivering the current VPN state triggers the redraw: the vpn control is gone and focus
        // moves to the apps control.
        activity.vpnListener.invoke(SyncScheduler.currentState);
        settle();
        assertNull(activity.quietHomeControls.findViewWithTag("vpn"));
        assertTrue(activity.quietHomeControls.findViewWithTag("apps").isFocused());
    }

    /** Music starting (DispatchTask6 25) redraws the header without the focused VPN control: focus falls to its first control. */
    @Test
    public void musicStartingRefocusesTheHeaderWhenItsFocusedControlIsGone() throws Exception {
        MainActivity activity = vpnControlFocusedThenOff();
        // Runs the task on this thread with a playing session; the header must end with the apps
        // control focused in the same way.
        new app.core.DispatchTask6(activity, new app.core.PlayerSession(true), (byte) 25).run();
        assertTrue(activity.quietHomeControls.findViewWithTag("apps").isFocused());
    }

    /** «Переместить» in the app menu lifts the tile with its move hints; two D-pad rights and OK store the order, and the restarted home shows it. */
    @Test
    public void movingTheFirstAppTwoPlacesRightKeepsTheNewOrder() throws Exception {
        install("ru.kinopoisk.tv", "Кинопоиск");
        install("com.spotify.tv.android", "Spotify");
        MainActivity activity = start();
        AppEntry first = (AppEntry) activity.homeItems().get(0);
        // Item 6 of the long-press menu lifts the tile for moving, and its move menu must be fully
        // opaque.
        activity.actions.onAppLongClick(first);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        settle();
        assertEquals(1f, activity.reorder.menuLayout.getAlpha(), 0f);
        // 200 ms of idling before each key lets work posted by the previous key finish.
        for (int code : new int[]{KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER}) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            key(activity, code);
        }
        // The home is restarted with the app cache cleared, so the order comes from what was
        // stored. Moving the first tile two places right leaves the other two first, in their old
        // order, with the moved app third.
        activity.finish();
        AppIconLoader.cachedApps = null;
        List<?> order = start().homeItems();
        assertEquals(List.of("com.google.android.youtube.tv", "com.spotify.tv.android", first.packageName),
                List.of(((AppEntry) order.get(0)).packageName, ((AppEntry) order.get(1)).packageName, ((AppEntry) order.get(2)).packageName));
    }

    /** With Reelo installed, SEARCH opens the keyboard listening; the spoken text fills it, «Найти» searches in Reelo, an empty query sends nothing. */
    @Test
    public void voiceSearchFillsTheKeyboardAndSearchesInReelo() throws Exception {
        install("ru.reelo.androidtv", "Reelo");
        MainActivity activity = start();
        // The search key both opens the search dialog and starts speech recognition for a result.
        // That start also sits in the application's queue and is consumed here, so later checks
        // see only new starts.
        key(activity, KeyEvent.KEYCODE_SEARCH);
        org.robolectric.shadows.ShadowActivity.IntentForResult voice = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(voice.intent, started());
        app.core.SearchDialog dialog = (app.core.SearchDialog) activity.activeDialog;
        java.util.ArrayList<View> find = new java.util.ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(find, "Найти", View.FIND_VIEWS_WITH_TEXT);
        // With the field still empty, the find button sends nothing.
        find.get(0).performClick();
        assertNull(started());
        // The recognition result comes back padded with spaces; the editor gets the trimmed text.
        // The find button then sends ACTION_SEARCH to the channel app, with that text in the query
        // extra.
        shadowOf(activity).receiveResult(voice.intent, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("android.speech.extra.RESULTS", new java.util.ArrayList<>(List.of(" Дюна "))));
        assertEquals("Дюна", dialog.getEditor().getText().toString());
        find.get(0).performClick();
        Intent search = started();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("ru.reelo.androidtv", search.getComponent().getPackageName());
        assertEquals("Дюна", search.getStringExtra("query"));
    }

    /** DOWN on a dock card opens its sheet and the header goes quiet (HomeActionRunnable 24); BACK closes it and the header comes back. */
    @Test
    public void theDockSheetQuietsTheHeaderUntilItCloses() throws Exception {
        Prefs.getPrefs(app).edit().putString("layout", "dock").commit();
        MainActivity activity = start();
        // On the dock layout DPAD_DOWN opens the card's sheet: focus is locked, and the header's
        // top-left area blocks focus from its descendants. BACK undoes both.
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(activity.focusLocked);
        assertEquals(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS, activity.topLeft.getDescendantFocusability());
        key(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.focusLocked);
        assertEquals(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS, activity.topLeft.getDescendantFocusability());
    }

    /** The remote's Settings key is the «tv» shortcut (LauncherCallback 4): the TV settings dialog, tracked by the home; another key opens its settings screen. */
    @Test
    public void settingsKeyOpensTheTvSettingsAndOtherShortcutsTheirScreen() throws Exception {
        MainActivity activity = start();
        // The settings key opens the TV settings dialog, which the home holds as activeDialog and
        // which contains the text ТВ.
        key(activity, KeyEvent.KEYCODE_SETTINGS);
        assertTrue(activity.activeDialog.isShowing());
        assertTrue(SmartHomePanelTest.texts(activity.activeDialog.getWindow().getDecorView()).contains("ТВ"));
        // Other shortcuts start the settings screen with the shortcut name as its section extra.
        activity.handleShortcut("news");
        assertEquals("news", started().getStringExtra("section"));
    }

    /** The TV settings' power button closes them and has the Home button service open the power dialog; without the service it opens the system settings (ClickHandler 2). */
    @Test
    public void thePowerButtonOpensThePowerDialogElseTheSystemSettings() throws Exception {
        // A connected Home button service exists only during round 0.
        org.robolectric.android.controller.ServiceController<HomeButtonService> connected = Robolectric.buildService(HomeButtonService.class).create();
        connected.get().onServiceConnected();
        MainActivity activity = start();
        // Each round opens the TV settings and clicks the view whose content description is the
        // power label; the dialog must close in both rounds.
        for (int round = 0; round < 2; round++) {
            key(activity, KeyEvent.KEYCODE_SETTINGS);
            android.app.Dialog tv = activity.activeDialog;
            java.util.ArrayList<View> power = new java.util.ArrayList<>();
            tv.getWindow().getDecorView().findViewsWithText(power, "Питание", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            power.get(0).performClick();
            assertFalse(tv.isShowing());
            if (round == 0) {
                // With the service connected, the click becomes its power-dialog global action.
                // The service is then destroyed and every start queued so far is drained.
                assertEquals(List.of(android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_POWER_DIALOG), shadowOf(connected.get()).getGlobalActionsPerformed());
                connected.destroy();
                // Each started() call removes one queued intent, so this empty loop runs until the
                // queue is empty.
                while (started() != null) {
                    // what the connected service started (the home brought forward)
                }
            }
        }
        // Round 1 ran without the service, so the power button must open the system settings
        // screen instead.
        assertEquals("android.settings.SETTINGS", started().getAction());
    }

    /** With a remote key bound, secure settings granted and auto repair on (its default), the home's start turns the Home button service back on (BackgroundTask4 20). */
    @Test
    public void theStartPutsTheHomeButtonServiceBack() throws Exception {
        // WRITE_SECURE_SETTINGS allows the secure setting to be written, and a key is bound before
        // the start.
        shadowOf(app).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        RemoteKeyStore.INSTANCE.saveKey(app, KeyEvent.KEYCODE_PROG_RED, "", "caffeine", 1);
        start();
        String enabled = null;
        // Polls for up to 50 × 20 ms, one second, until the secure setting is written.
        for (int i = 0; i < 50 && enabled == null; i++) {
            Thread.sleep(20);
            enabled = android.provider.Settings.Secure.getString(app.getContentResolver(), "enabled_accessibility_services");
        }
        assertTrue(enabled, enabled.contains(HomeButtonService.class.getName()));
        // RemoteKeyStore.cache is static; it is cleared so the binding does not reach later tests.
        RemoteKeyStore.cache = null;
    }

    /** The TV provider of TvProviderJobsTest (a Reelo channel, its programs, a Watch Next program) with Reelo installed. */
    private void tvProvider(boolean listings) {
        // Installs the channel app and registers TvProviderJobsTest's provider under the
        // android.media.tv authority, with its channel, two preview programs and one Watch Next
        // program. listings decides whether READ_TV_LISTINGS is granted.
        install("ru.reelo.androidtv", "Reelo");
        Robolectric.buildContentProvider(TvProviderJobsTest.TvProvider.class).create("android.media.tv");
        if (listings) shadowOf(app).grantPermissions("android.permission.READ_TV_LISTINGS");
    }

    /** The Watch Next program shows on the home and opens; dismissed from its menu it goes and stays gone after a reload. */
    @Test
    public void aWatchNextProgramShowsOnTheHomeOpensAndOnceDismissedStaysGone() throws Exception {
        tvProvider(true);
        Prefs.getPrefs(app).edit().putString("layout", "focus").commit();
        MainActivity activity = start();
        // The focus layout shows the Watch Next program with the Продолжить prefix before its
        // title. Opening it starts an intent whose data begins with the program's intent URI.
        WatchNextItem program = activity.watchNextItems.get(0);
        assertTrue(SmartHomePanelTest.texts(activity.homeView).toString().contains("Продолжить: Сериал"));
        activity.actions.checkAccess(program);
        assertTrue(started().getDataString().startsWith("reelo://watch/21"));
        activity.actions.showItemMenu(program);
        // Item 1 of the program's menu dismisses it. A forced Watch Next reload must then return
        // nothing, and the home text must lose the title.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        settle();
        WatchNextUtils.requestWatchNextUpdate(activity, true);
        settle();
        assertTrue(activity.watchNextItems.isEmpty());
        assertFalse(SmartHomePanelTest.texts(activity.homeView).toString().contains("Сериал"));
    }

    private static View tool(MainActivity activity, String label) {
        // Looks through the tool chips by their text, treating every child as a TextView; returns
        // null if no chip has that label.
        for (int i = 0; i < activity.iconCache.actionsRow.getChildCount(); i++) {
            View chip = activity.iconCache.actionsRow.getChildAt(i);
            if (label.equals(String.valueOf(((android.widget.TextView) chip).getText()))) return chip;
        }
        return null;
    }

    /** The Reelo page's look: cards to a row, the title and description shown above the rail, whether the hint line shows. */
    private static String look(app.core.ReeloView page) {
        // Cards to a row: n cards of width w with n − 1 gaps of g fill n·w + (n − 1)·g. Adding one
        // gap and dividing by w + g gives n; for example, a row 4w + 3g wide yields 4. The label
        // or -, the description or -, and whether the hint line is visible follow.
        int gap = page.dpInt(18);
        return (page.cardRow.getWidth() + gap) / (page.cardWidth + gap) + " " + (page.labelView.getVisibility() == View.VISIBLE ? page.labelView.getText() : "-")
                + "|" + (page.descriptionView.getVisibility() == View.VISIBLE ? page.descriptionView.getText() : "-") + "|" + (page.hintView.getVisibility() == View.VISIBLE);
    }

    /** The Reelo page keeps focus on its cards after the feed, its tools open the Reelo app, a card marked opened says so, MENU opens «Вид Reelo» on its first row, whose rows rebuild the page in their look: a carousel centres the card, a small dark strip with hints. */
    @Test
    public void theReeloPageToolsOpenTheAppAndMenuOpensItsOptions() throws Exception {
        tvProvider(true);
        // Showcase layout at the large size, with hints off and the description on.
        Prefs.getPrefs(app).edit().putString("reeloLayout", "showcase").putString("reeloSize", "large").putBoolean("reeloHints", false).putBoolean("reeloDescription", true).commit();
        MainActivity activity = start();
        activity.handleShortcut("reelo");
        settle();
        // Four cards to a row, with the Watch Next program's title and description above the rail
        // and no hints. pendingKey holds that card's poster_art_uri, and the cards keep focus.
        assertEquals("4 Сериал|Вторая серия|false", look(activity.iconCache));
        assertEquals("https://127.0.0.1/21.jpg", activity.iconCache.pendingKey);
        assertTrue(activity.iconCache.cardRow.hasFocus());
        // With listings granted, the permission tool is absent and the open tool starts the
        // channel app.
        assertNull(tool(activity, "Доступ к каналам"));
        tool(activity, "Открыть Reelo").performClick();
        assertEquals("ru.reelo.androidtv", started().getComponent().getPackageName());
        // DPAD_DOWN brings up a menu whose item 3 marks the card opened, confirmed by a toast.
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("Отмечено как открытое", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // MENU opens the page's look panel, recognised by its title.
        key(activity, KeyEvent.KEYCODE_MENU);
        View panel = activity.activeDialog.getWindow().getDecorView();
        assertTrue(SmartHomePanelTest.texts(panel).contains("Вид Reelo"));
        // The remote's keys through the shown panel's window, which has the focus.
        panel.getViewRootImpl().windowFocusChanged(true);
        int right = KeyEvent.KEYCODE_DPAD_RIGHT, down = KeyEvent.KEYCODE_DPAD_DOWN;
        // Keys go through the panel's view root. A 0 is a marker, not a key: at that point the
        // selected card's centre (its translation plus half its width) must sit at the middle of
        // the rail, within 1 px.
        for (int code : new int[]{right, 0, right, down, right, right, down, right, down, right, down, right}) {
            if (code == 0) { // the carousel: the selected card centred in the rail
                app.core.ReeloView page = activity.iconCache;
                assertEquals(page.cardRow.getWidth() / 2f, page.cards.get(page.selectedIndex).root.getTranslationX() + page.cardWidth / 2f, 1f);
                continue;
            }
            panel.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            panel.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            settle();
        }
        // After the sequence: six cards to a row, no label or description, and hints shown. No
        // poster is pending, the backdrop is empty and nothing was started.
        assertEquals("6 -|-|true", look(activity.iconCache));
        assertNull(activity.iconCache.pendingKey);
        assertNull(activity.iconCache.backdropView.getDrawable());
        assertNull(started());
    }

    /** Without access to the TV listings the page's tool asks for it (request 7); once given, it opens the Reelo app. */
    @Test
    public void withoutTheListingsTheReeloToolAsksForThemThenOpensReelo() throws Exception {
        tvProvider(false);
        MainActivity activity = start();
        activity.handleShortcut("reelo");
        settle();
        // Without READ_TV_LISTINGS the tool asks for the permission with request code 7. Once the
        // permission is granted, the same tool opens the channel app instead.
        tool(activity, "Доступ к каналам").performClick();
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions("android.permission.READ_TV_LISTINGS");
        tool(activity, "Доступ к каналам").performClick();
        assertEquals("ru.reelo.androidtv", started().getComponent().getPackageName());
    }

    /** «Убрать с главного» (ListUpdateTask 0) takes the app off the home's favourites. */
    @Test
    public void removingAnAppFromTheHomeKeepsTheOthers() throws Exception {
        install("com.spotify.tv.android", "Spotify");
        MainActivity activity = start();
        AppEntry youtube = entry(activity, "com.google.android.youtube.tv");
        activity.showAppMenu(youtube);
        // Item 7 of the app menu takes the app off the home, leaving the other app as the only
        // home card.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
        settle();
        assertEquals(List.of(entry(activity, "com.spotify.tv.android")), activity.homeItems());
    }

    /** «Перенести в папку» picks «Новая папка» or a folder, the folder tile shows its 2x2 icon plate, «Убрать из папки» takes the app out, «Приложения на главном» opens the editor at the app. */
    @Test
    public void theFolderPickerMovesAppsInAndTheMenuTakesThemOut() throws Exception {
        install("com.spotify.tv.android", "Spotify");
        MainActivity activity = start();
        AppEntry youtube = entry(activity, "com.google.android.youtube.tv");
        AppEntry spotify = entry(activity, "com.spotify.tv.android");
        activity.showAppMenu(youtube);
        // Item 4 opens the folder picker; item 0 there asks for a new folder's name, entered as
        // Видео.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(name).getView()).setText("Видео");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        activity.showAppMenu(spotify);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        // The second app's picker now lists the new folder at index 1, and choosing it puts both
        // apps in the same folder.
        assertEquals("Видео", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1]);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        settle();
        AppFolder folder = activity.library.findFolderByApp(spotify.key);
        assertEquals(folder, activity.library.findFolderByApp(youtube.key));
        activity.switchPage(HomeScreen.APPS, false);
        settle();
        // On the apps page the folder's tile, found by its tag, must hold exactly two image views,
        // one per app.
        View tile = activity.pageViews.get(HomeScreen.APPS).findViewWithTag(folder);
        java.util.ArrayList<View> icons = new java.util.ArrayList<>();
        collectIcons(tile, icons);
        assertEquals(2, icons.size());
        activity.showAppMenu(spotify);
        // For an app inside a folder, menu item 5 reads Убрать из папки and takes the app out. The
        // last menu item then starts the editor screen for that app's key.
        assertEquals("Убрать из папки", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[5]);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        assertNull(activity.library.findFolderByApp(spotify.key));
        activity.showAppMenu(spotify);
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(items.length - 1);
        Intent editor = started();
        assertEquals("editor", editor.getStringExtra("section"));
        assertEquals(spotify.key, editor.getStringExtra("editorKey"));
    }

    private static void collectIcons(View view, List<View> icons) {
        // Counts the view itself if it is an ImageView, then walks every child depth first. An
        // ImageView is not a ViewGroup, so no view is counted twice.
        if (view instanceof android.widget.ImageView) icons.add(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collectIcons(((android.view.ViewGroup) view).getChildAt(i), icons);
        }
    }

    /** With the day slot left empty the main theme comes back the morning after a night theme. */
    @Test
    public void theMainThemeComesBackWhenTheNightEnds() throws Exception {
        // grid is applied as the main theme and no day slot is set, so when night mode goes off
        // the tick must restore grid for both theme and layout.
        Prefs.applyTheme(app, "grid");
        Prefs.getPrefs(app).edit().putString("themeNight", "nord").putString("nightMode", "on").commit();
        MainActivity activity = start();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        settle();
        assertEquals("nord", Prefs.getString(app, "layout"));
        // The night theme's own photo shows behind it, and the main theme's plain background comes back.
        assertTrue(activity.wallpaperImage.isShown() && activity.wallpaperImage.getDrawable() != null);
        Prefs.getPrefs(app).edit().putString("nightMode", "off").commit();
        Prefs.cache.clear();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        settle();
        assertEquals("grid", Prefs.getString(app, "theme"));
        assertEquals("grid", Prefs.getString(app, "layout"));
        assertFalse(activity.wallpaperImage.isShown());
    }

    /** With OLED protection the idle home dims 2.5 minutes after its start or return, with no key; a key lifts the dim. */
    @Test
    public void theIdleHomeDimsWithOledProtection() throws Exception {
        Prefs.getPrefs(app).edit().putBoolean("oledProtect", true).commit();
        org.robolectric.android.controller.ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MainActivity activity = home.get();
        // 151 s is just past the 150 s (two and a half minutes) of idle time, so the edge scrim
        // shows; any D-pad key hides it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(151));
        assertEquals(View.VISIBLE, activity.edgeScrim.getVisibility());
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(View.GONE, activity.edgeScrim.getVisibility());
        // A full stop-and-return cycle starts the idle count again, and another 151 s must dim the
        // home again.
        home.pause().stop().restart().start().resume();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(151));
        assertEquals(View.VISIBLE, activity.edgeScrim.getVisibility());
    }

    /** The first start shows the privacy notice once; OK keeps it from coming again. */
    @Test
    public void theFirstStartShowsThePrivacyNoticeOnce() throws Exception {
        start();
        // Four seconds after the start the privacy notice is the latest dialog; its positive
        // button stores privacyShown.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Конфиденциальность", shadowOf(notice).getTitle().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(Prefs.getPrefs(app).getBoolean("privacyShown", false));
    }

    /** The first start times the home's drawing and stores the tier it gives. */
    @Test
    public void theFirstStartMeasuresThePerformanceTier() throws Exception {
        // Cleared first so this start counts as the first one; it must leave medianMs and an
        // autoTier in the preferences.
        app.getSharedPreferences("perf_tier", 0).edit().clear().commit();
        start();
        android.content.SharedPreferences tier = app.getSharedPreferences("perf_tier", 0);
        assertTrue(tier.contains("medianMs"));
        assertNotNull(tier.getString("autoTier", null));
    }

    /** With «Звуки навигации» on, a D-pad move on the home, OK on a control-centre tile and BACK each play their own sound. */
    @Test
    @Config(shadows = AssetSoundPool.class)
    public void navigationSoundsPlayTheirOwnFiles() throws Exception {
        // A second app gives focus somewhere to move right to. The sounds switch is turned on and
        // AppStyle reloads the preferences.
        install("org.example.player", "Плеер");
        Prefs.getPrefs(app).edit().putBoolean("sounds", true).commit();
        AppStyle.loadPreferences(app);
        MainActivity activity = start();
        View focused = activity.getWindow().getDecorView().findFocus();
        // Each action must play exactly one file; moving focus right plays navigate.wav.
        assertEquals(List.of("sounds/navigate.wav"), sounds(() -> focused.focusSearch(View.FOCUS_RIGHT).requestFocus(View.FOCUS_RIGHT)));
        // postShow opens the control centre once the looper settles. Clicking the parent of the
        // Кофеин label plays click.wav, and BACK down and up on the panel plays back.wav.
        Navigator.postShow(activity);
        settle();
        View panel = Navigator.dialogRef.get().getWindow().getDecorView();
        java.util.ArrayList<View> caffeine = new java.util.ArrayList<>();
        panel.findViewsWithText(caffeine, "Кофеин", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(List.of("sounds/click.wav"), sounds(((View) caffeine.get(0).getParent())::performClick));
        assertEquals(List.of("sounds/back.wav"), sounds(() -> {
            panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }));
        // Sets caffeine and the sound switch back off and reloads AppStyle, since both are stored
        // and held in static state.
        RemoteKeyStore.INSTANCE.setCaffeine(app, false);
        Prefs.getPrefs(app).edit().putBoolean("sounds", false).commit();
        AppStyle.loadPreferences(app);
    }

    /** The sounds one action plays, a key press after the last (the pool's worker done before and after). */
    private static List<String> sounds(Runnable action) throws Exception {
        // 200 ms of idling runs pending main-thread work first, so sounds from earlier steps are
        // not counted.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        SoundManager.executor.submit(() -> { }).get();
        AssetSoundPool.played.clear();
        action.run();
        SoundManager.executor.submit(() -> { }).get();
        // An unmodifiable copy, so later plays cannot change the list the caller compares.
        return List.copyOf(AssetSoundPool.played);
    }

    /** A stage card's fill is painted from its app's icon (the diagonal icon gradient). */
    @Test
    public void aStageCardTakesItsAccentFromTheIcon() throws Exception {
        install("org.example.player", "Плеер");
        Prefs.getPrefs(app).edit().putString("layout", "stage").commit();
        MainActivity activity = start();
        // The card is found by its AppEntry tag; its first child's fill must be a GradientDrawable
        // running from top left to bottom right.
        View card = activity.pageViews.get(HomeScreen.HOME).findViewWithTag(entry(activity, "org.example.player"));
        android.graphics.drawable.GradientDrawable fill = (android.graphics.drawable.GradientDrawable) ((android.view.ViewGroup) card).getChildAt(0).getBackground();
        assertEquals(android.graphics.drawable.GradientDrawable.Orientation.TL_BR, fill.getOrientation());
    }

    /** The focus home's cleanup drops a hold begun on its carousel: the app is not started afterwards. */
    @Test
    public void theFocusHomeCleanupStopsAPendingHold() throws Exception {
        Prefs.getPrefs(app).edit().putString("layout", "focus").commit();
        MainActivity activity = start();
        View carousel = activity.getWindow().getDecorView().findFocus();
        // Only the down half of centre is sent, leaving a hold open. Cleanup runs before any up,
        // and one second later nothing has been started.
        carousel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.builtHome.cleanup.getValue();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(started());
    }

    /** The stage's recent-apps panel is wide enough for its whole icon row (three apps here). */
    @Test
    public void theStageRecentPanelHoldsEveryIcon() throws Exception {
        install("org.example.player", "Плеер");
        install("ru.kinopoisk.tv", "Кинопоиск");
        // The static recent list is cleared so the stored, bar-separated list of three packages is
        // read.
        Prefs.recentApps = null;
        Prefs.getPrefs(app).edit().putString("layout", "stage")
                .putString("recentApps", "com.google.android.youtube.tv|org.example.player|ru.kinopoisk.tv").commit();
        MainActivity activity = start();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.pageViews.get(HomeScreen.HOME).findViewsWithText(found, "Недавно открытые", View.FIND_VIEWS_WITH_TEXT);
        // The panel is the parent of the Недавно открытые label; its child 1 is the icon row,
        // which must hold all three icons.
        android.view.ViewGroup panel = (android.view.ViewGroup) found.get(0).getParent();
        android.view.ViewGroup row = (android.view.ViewGroup) panel.getChildAt(1);
        assertEquals(3, row.getChildCount());
        // The row's left plus the third icon's right edge gives that icon's right edge in panel
        // coordinates; it must fit within the panel width minus the right padding.
        assertTrue(row.getLeft() + row.getChildAt(2).getRight() <= panel.getWidth() - panel.getPaddingRight());
    }
}
