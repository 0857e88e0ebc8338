/*
 * Opens SettingsActivity on a given section, presses rows by tag with D-pad CENTER, and then reads
 * the "home" preferences, Prefs helpers and other stores to check that each choice lands where it
 * is read. open and press are static so other test classes can import them; press idles the main
 * looper before finding the row and again after the key events. Some steps skip the screen and
 * invoke dialog callbacks or the accessibility service directly, and one test polls the main
 * looper until background work changes the status line.
 */
package ru.brivotra.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.KeyEntry;
import app.core.Navigator;
import app.core.SettingsStringAction;
import app.core.LauncherModelProvider;
import app.core.Prefs;
import app.core.RemoteKeyStore;
import app.core.ScreenTimeTracker;
import app.core.SettingsUpdater;
import app.core.ThemePresets;

import static org.robolectric.Shadows.shadowOf;

/** The settings screen, driven by the D-pad: each setting is stored where its readers look. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingsJobsTest {

    /**
     * The section extra chooses the first screen; setup takes the activity through create, start
     * and resume before it is returned.
     */
    static SettingsActivity open(String section) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("section", section);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Lets the screen lay out, focuses the row tagged tag and presses CENTER on it. */
    public static void press(SettingsActivity activity, String tag) {
        // Idling first lets rows posted after opening, or after an earlier press, exist before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        View row = SettingsActivity.findTabView(activity.listContainer, tag);
        assertNotNull("row " + tag, row);
        row.requestFocus();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences home() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("home", 0);
    }

    @Test
    public void toggleIsStoredAndBumpsTheHomeRevision() {
        SettingsActivity activity = open("home");
        press(activity, "showWeather");
        assertFalse(home().getBoolean("showWeather", true));
        // Any positive revision passes; it only has to have moved off the default 0.
        assertTrue(home().getLong("uiRevision", 0) > 0);
        press(activity, "showWeather");
        // The second press flips it back, read through Prefs with false as default so only a
        // stored true passes.
        assertTrue(Prefs.getBoolean(activity, "showWeather", false));
        // The clock row shows "24 ч" while unset, so one press gives 12 hours.
        press(activity, "Часы");
        assertEquals("12", Prefs.getString(activity, "clockFormat"));
    }

    @Test
    public void focusPreviewsAThemeAndCenterAppliesIt() {
        SettingsActivity activity = open("themes");
        // Focus alone previews: activePreview takes the theme before any press stores it.
        SettingsActivity.findTabView(activity.listContainer, "oled").requestFocus();
        assertEquals("oled", activity.activePreview.themeOverride.id);
        press(activity, "oled");
        assertEquals("oled", Prefs.getString(activity, "theme"));
        // Applying copies the preset's bg value into the home preferences, where it is read
        // without the preset.
        assertEquals(ThemePresets.findPreset("oled").values.get("bg"), home().getString("bg", ""));
        // The night slot keeps only the id, under the key profile snapshots carry.
        press(open("themenight"), "paper");
        assertEquals("paper", home().getString("themeNight", ""));
    }

    @Test
    public void nightRowsSetWhenTheNightSlotApplies() {
        SettingsActivity activity = open("themes");
        // The first press stores auto; the second moves on to a mode under which isNightTime
        // reports true.
        press(activity, "Ночной режим");
        assertEquals("auto", Prefs.getString(activity, "nightMode"));
        press(activity, "Ночной режим");
        assertTrue(Prefs.isNightTime(activity));
        press(activity, "Затемнение ночью");
        assertTrue(activity.shownDialog.isShowing());
        // The dim dialog is answered by invoking its callback directly with 50, which must come
        // back as the dim level.
        new SettingsUpdater(activity, (byte) 29).invoke("50");
        assertEquals(50, Prefs.getDimLevel(activity));
    }

    @Test
    public void statusLineIsClearedOnGoingBack() {
        SettingsActivity activity = open("kids");
        press(activity, "kidsMode");
        assertEquals("Сначала задайте PIN-код", activity.accessStatus);
        // Only the UP event is sent, and it is enough to return to root and clear the footer text.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("root", activity.currentScreen());
        assertEquals("", activity.footerView.getText().toString());
    }

    @Test
    public void fontAndPerformanceTierAreStored() {
        SettingsActivity activity = open("fonts");
        press(activity, "inter");
        assertEquals("inter", Prefs.getString(activity, "font"));
        // openScreen switches screens inside the same activity, so one instance covers the fonts,
        // performance and photos screens.
        activity.openScreen("performance");
        press(activity, "potato");
        assertEquals("potato", LauncherModelProvider.getPerfTier(activity));
        activity.openScreen("photos"); press(activity, "gcat:builtin"); assertEquals("builtin", activity.selectedCatalogId);
    }

    @Test
    public void learnedRemoteKeyIsBound() {
        // The service is connected before the learn row is pressed, so the next key it receives
        // goes to the learn step.
        HomeButtonService service = Robolectric.buildService(HomeButtonService.class).create().get();
        service.onServiceConnected();
        SettingsActivity activity = open("remote");
        press(activity, "Добавить кнопку");
        // The accessibility service learns the next key (SettingsAction3 5).
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED));
        press(activity, "home");
        // loadKeys maps key codes to stored entries; the cast expects a KeyEntry under the red
        // key.
        KeyEntry entry = (KeyEntry) RemoteKeyStore.INSTANCE.loadKeys(activity).get(KeyEvent.KEYCODE_PROG_RED);
        assertEquals("home", entry.action);
    }

    @Test
    public void newPinIsCheckedBeforeGuardedActions() {
        SettingsActivity activity = open("profiles");
        // PinSave and PinCheck are the dialog callbacks, invoked directly rather than by typing
        // into a dialog.
        new SettingsActivity.PinSave(activity).invoke("1234");
        assertTrue(Prefs.isAllowed(activity, "1234"));
        assertFalse(Prefs.isAllowed(activity, "0000"));
        boolean[] ran = {false};
        // A wrong PIN must not run the guarded action; the one-element array lets the lambda
        // record a call.
        new SettingsActivity.PinCheck(activity, () -> ran[0] = true).invoke("0000");
        assertFalse(ran[0]);
        assertEquals("Неверный PIN-код", activity.accessStatus);
        // A profile row opens the home's profile manager.
        press(activity, "Основной");
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("openProfiles", false));
    }

    @Test
    public void kidsModeNeedsAPinAndLeavingItAsksForIt() {
        SettingsActivity activity = open("kids");
        // With no PIN set, the press leaves kids mode off.
        press(activity, "kidsMode");
        assertFalse(Prefs.isKidsMode(activity));
        Prefs.setPinCode(activity, "4321");
        press(activity, "kidsMode");
        assertTrue(Prefs.isKidsMode(activity));
        // Turning kids mode off is not immediate: it stays on and pinRequired is set so the PIN is
        // asked for.
        press(activity, "kidsMode");
        assertTrue(Prefs.isKidsMode(activity));
        assertTrue(activity.pinRequired);
    }

    @Test
    public void screenTimeLimitIsClampedAndSaved() {
        // The package follows the colon in the section, so the limit screen opens for a package
        // that is not installed.
        SettingsActivity activity = open("limit:com.example.tv");
        press(activity, "limit90");
        // The limit is held in the static limits JSON and also written to the screentime
        // preferences under limits.
        assertEquals(90, ScreenTimeTracker.limits.optInt("com.example.tv"));
        assertTrue(activity.getSharedPreferences("screentime", 0).getString("limits", "").contains("com.example.tv"));
        // The screen-time list keeps a limited package even when it is not installed.
        assertNotNull(SettingsActivity.findTabView(open("screentime").listContainer, "com.example.tv"));
    }

    @Test
    public void controlPanelKeyTogglesTheOverlayExceptInKidsMode() {
        HomeButtonService service = Robolectric.buildService(HomeButtonService.class).create().get();
        service.onServiceConnected();
        // Binds the blue key to control_panel through the store, skipping the learning screens.
        RemoteKeyStore.INSTANCE.saveKey(service, KeyEvent.KEYCODE_PROG_BLUE, "", "control_panel", 1);
        remoteKey(service);
        assertTrue(Navigator.isOverlayShowing());
        remoteKey(service);
        assertFalse(Navigator.isOverlayShowing());
        // With kidsMode on, the same press and release leave the overlay hidden.
        Prefs.putBoolean(service, "kidsMode", true);
        remoteKey(service);
        assertFalse(Navigator.isOverlayShowing());
    }

    /** A press and release of the bound key; a single-action binding fires after the 300 ms wait for another press. */
    private static void remoteKey(HomeButtonService service) {
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_BLUE));
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PROG_BLUE));
        // Advancing the clock 400 ms runs the delayed single-press action, which plain idling
        // would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
    }

    @Test
    public void sharingAThemeStopsAtTheLicenceCheck() throws Exception {
        SettingsActivity activity = open("community");
        press(activity, "Поделиться своей темой");
        assertTrue(activity.shownDialog.isShowing());
        // Answers the name dialog directly with a theme name, starting the share.
        new SettingsStringAction(activity, (byte) 11).invoke("Моя тема");
        // Polls up to 100 rounds of 50 ms while the status still starts with the publishing text,
        // so the check sees the final status.
        for (int i = 0; i < 100 && activity.accessStatus.startsWith("Публикация"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Установите официальный Redesk с vendor.example/launcher", activity.accessStatus);
        // No share code is saved once the licence check stops the share.
        assertEquals("", activity.getSharedPreferences("community_themes", 0).getString("last_shared_code", ""));
    }
}
