/*
 * Drives SettingsActivity screens row by row and checks what each press stores, starts or shows:
 * preferences, started intents, dialogs, status text and files. Before each test, outside network
 * hosts are made to fail, and after each test the default ProxySelector is put back and
 * Prefs.cache is emptied. Rows are pressed through SettingsJobsTest.open and press. Work that ends
 * off the main thread is waited for with bounded loops that sleep and idle the main looper. Static
 * state a test sets on the updater, the smart-home cache or the content stub is reset in finally
 * blocks.
 */
package ru.brivotra.launcher;

import static app.core.SmartHomePanelTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.brivotra.launcher.SettingsJobsTest.open;
import static ru.brivotra.launcher.SettingsJobsTest.press;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.core.Prefs;

/** The settings rows (profiles, system, inputs, reelo, phone, weather, updates, tv, calendar, music, summary). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingsMoreScreensTest {
    /**
     * The application context, used both as the TV's preferences and as the package manager the
     * tests fill in.
     */
    private final android.app.Application tv = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before outsideHostsFail runs, so restore can put
     * back the selector the JVM had.
     */
    private final java.net.ProxySelector proxies = java.net.ProxySelector.getDefault();

    @Before
    public void outsideHostsFail() {
        app.core.ContentMoreJobsTest.outsideHostsFail();
    }

    @After
    public void restore() {
        java.net.ProxySelector.setDefault(proxies);
        // Emptying Prefs.cache makes the next test read stored values afresh instead of seeing
        // values cached by this one.
        Prefs.cache.clear();
    }

    /**
     * Finds the first list item whose string value equals the label, clicks it, and idles the main
     * looper so work posted by the click runs before the caller checks results.
     */
    private static void clickItem(AlertDialog dialog, String label) {
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (label.equals(String.valueOf(dialog.getListView().getItemAtPosition(i)))) {
                dialog.getListView().performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing label fails the test, so a renamed dialog item is reported instead of being
        // skipped.
        throw new AssertionError("no item " + label);
    }

    /** Profiles: «Настройки под PIN-кодом» makes the home ask the PIN before the settings; «Удалить PIN-код» lets them open directly. */
    @Test
    public void profilesLockSettingsAndRemovePin() {
        Prefs.setPinCode(tv, "1234");
        SettingsActivity settings = open("profiles");
        press(settings, "lockSettings");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.showSettingsDialog();
        // With the lock on and a PIN set, opening settings from the home starts no activity and
        // shows the PIN dialog instead.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        press(settings, "Удалить PIN-код");
        assertFalse(Prefs.hasPin(tv));
        home.showSettingsDialog();
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** System: the home-app chooser, the YaOS screen and the quick-settings panel. */
    @Test
    public void systemHomeChooserYaosAndQuickSettings() {
        SettingsActivity activity = open("system");
        press(activity, "Главный экран по умолчанию");
        // The home-chooser row starts the standard HOME_SETTINGS action.
        assertEquals("android.settings.HOME_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        press(activity, "Быстрые настройки");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        press(activity, "Режим YaOS");
        assertEquals("yaos", activity.currentScreen());
    }

    /** Autostart: the delay typed is the one the home's countdown reads; «Запустить сейчас» starts the target. */
    @Test
    public void autostartDelayAndLaunchNow() {
        tv.getSharedPreferences("home", 0).edit().putString("autostartTarget", "com.example.tv").commit();
        // Installs a package with an exported main activity that has a leanback-launcher filter,
        // so the launch-now row has a target to start.
        shadowOf(tv.getPackageManager()).installPackage(new android.content.pm.PackageInfo() {{ packageName = "com.example.tv"; }});
        android.content.ComponentName main = new android.content.ComponentName("com.example.tv", "com.example.tv.Main");
        shadowOf(tv.getPackageManager()).addActivityIfNotPresent(main).exported = true;
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        shadowOf(tv.getPackageManager()).addIntentFilterForActivity(main, filter);
        SettingsActivity activity = open("autostart");
        press(activity, "Задержка запуска");
        // Hands the value 20 to the delay input's handler; the assertion below expects the stored
        // autostartDelay to read 15, so the typed number is not stored as is.
        new app.core.SettingsUpdater(activity, (byte) 11).invoke("20");
        assertEquals("15", tv.getSharedPreferences("home", 0).getString("autostartDelay", ""));
        press(activity, "Запустить сейчас");
        assertEquals("com.example.tv", shadowOf(tv).getNextStartedActivity().getComponent().getPackageName());
    }

    /** Inputs: the switch hides the inputs from the home (inputsPlacement "hide", as the home reads it). */
    @Test
    public void inputsHiddenFromHome() {
        SettingsActivity activity = open("inputs");
        // The first press stores hide and the second stores an empty string, so the row toggles
        // between the two values.
        press(activity, "inputsPlacement");
        assertEquals("hide", Prefs.getString(tv, "inputsPlacement"));
        press(activity, "inputsPlacement");
        assertEquals("", Prefs.getString(tv, "inputsPlacement"));
    }

    /** Reelo: the TV listings answer (request 19) redraws the screen without the access row; «Открыть Reelo» without the app says so. */
    @Test
    public void reeloListingsAnswerAndOpenApp() {
        SettingsActivity activity = open("reelo");
        press(activity, "Доступ к каналам и программам");
        shadowOf(tv).grantPermissions("android.permission.READ_TV_LISTINGS");
        // Result 0 is PERMISSION_GRANTED; after it, the screen is redrawn and the findTabView
        // lookup for the access row returns null.
        activity.onRequestPermissionsResult(19, new String[]{"android.permission.READ_TV_LISTINGS"}, new int[]{0});
        assertNull(SettingsActivity.findTabView(activity.listContainer, "Доступ к каналам и программам"));
        press(activity, "Открыть Reelo");
        assertEquals("Этот экран недоступен на телевизоре", activity.accessStatus);
    }

    /** Phone: «Удалить фото с телефона» deletes the photos the phone sent. */
    @Test
    public void phonePhotosDeleted() throws Exception {
        tv.getSharedPreferences("phone-upload", 0).edit().putBoolean("enabled", true).commit();
        // A one-byte file in the companion server's photo directory stands for a photo the phone
        // sent.
        java.io.File photo = new java.io.File(app.core.CompanionServer.getPhotoDir(tv), "phone-1.jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[]{1});
        SettingsActivity activity = open("phone");
        press(activity, "Удалить фото с телефона");
        // Deletion can finish after the press returns, so the test polls up to 100 times at 20 ms,
        // about 2 seconds, before asserting.
        for (int i = 0; i < 100 && photo.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(photo.exists());
        assertEquals("Фото удалены", activity.accessStatus);
    }

    /** Weather: after a city is picked, the status tells the load's outcome (here the host fails). */
    @Test
    public void weatherStatusAfterTheLoad() throws Exception {
        SettingsActivity activity = open("home");
        press(activity, "Город для погоды");
        // Delivers a search result of one city to the screen, so a row labelled with that city
        // exists to be pressed.
        new app.core.DispatchTask5(activity.newActionTask(), activity, activity.colors, (byte) 2)
                .invoke(java.util.Arrays.asList(new app.core.WeatherCity("Казань", "Татарстан, Россия", 55.79, 49.12)), Boolean.FALSE);
        press(activity, "Казань");
        // Waits up to 250 × 20 ms, about 5 seconds, idling the main looper each pass so the status
        // posted after the failed load reaches the footer.
        for (int i = 0; i < 250 && !"Не удалось обновить погоду".equals(activity.accessStatus); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Не удалось обновить погоду", activity.footerView.getText().toString());
    }

    /** Updates: a found version opens its dialog (SwitchTask 3). */
    @Test
    public void updatesFoundVersionDialog() {
        app.core.ApkUpdater updater = app.core.ApkUpdater.companion.updateInstance(tv);
        // The updater's preferences hold a found version named 9.9 with its title, and the
        // available status makes the row read "Доступна версия 9.9".
        updater.updatePrefs.edit().putLong("latestCode", 999999L).putString("latestName", "9.9").putString("latestTitle", "Осень").commit();
        updater.status = "available";
        try {
            SettingsActivity activity = open("updates");
            press(activity, "Доступна версия 9.9");
            List<String> shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(shown.toString(), shown.contains("Доступна версия 9.9\nОсень"));
            assertTrue(shown.contains("Установить"));
        } finally {
            // Status is put back to idle even when an assertion fails, so later tests do not find
            // this updater in the available state.
            updater.status = "idle";
        }
    }

    /** The sleep timer set elsewhere shows when the screen comes back (SettingsUpdateTask2 12 on resume). */
    @Test
    public void sleepRedrawnOnReturn() {
        Intent intent = new Intent(tv, SettingsActivity.class).putExtra("section", "sleep");
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // The timer is scheduled while the screen is paused, so only the resume path can make it
        // appear in the list.
        controller.pause();
        app.core.SleepTimer.schedule(30, tv);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(controller.get().listContainer).contains("Сон: " + app.core.SleepTimer.formatRemaining(tv)));
        app.core.SleepTimer.schedule(0, tv);
    }

    /** Этот ТВ from the root: the account dialog's «Сменить аккаунт» resets the activation (the licence check stays in force). */
    @Test
    public void tvAccountDialogChangesAccount() {
        // A stored token alone does not pass verifyActivation, as the assertion right after
        // opening the dialog shows.
        tv.getSharedPreferences("reelo_activation", 0).edit().putString("token", "t").commit();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        press(activity, "Этот ТВ");
        press(activity, "Аккаунт и подписка");
        assertFalse(app.core.ActivationManager.verifyActivation(tv));
        clickItem((AlertDialog) activity.shownDialog, "Сменить аккаунт (отвязать ТВ)");
        // Changing the account clears the token to an empty string and writes the unlinked message
        // into the footer.
        assertEquals("", app.core.ActivationManager.getToken(tv));
        assertEquals("Аккаунт Reelo+ отвязан · VPN и Облако отключены", activity.footerView.getText().toString());
    }

    /** The iCal link typed on the TV and the toggle on show today's event on the stage home. */
    @Test
    public void calendarLinkShowsTheEventOnTheStageHome() throws Exception {
        content.ContentStub stub = new content.ContentStub(0);
        try {
            // The DTSTART format ends in a literal Z, so the formatter is set to UTC to make the
            // written time match that suffix.
            java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
            utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            // The event starts 600000 ms, that is ten minutes, after the current time, so it
            // counts as an event today that has not yet passed.
            stub.put("/cal.ics", "text/calendar", "BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\nSUMMARY:Планёрка\r\nDTSTART:"
                    + utc.format(System.currentTimeMillis() + 600_000L) + "\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            press(activity, "Календарь");
            press(activity, "showCalendar");
            press(activity, "Ссылка iCal (.ics)");
            assertTrue(activity.shownDialog.isShowing());
            // What the link dialog hands back when confirmed.
            new app.core.SettingsStringAction(activity, (byte) 19).invoke(stub.url("/cal.ics"));
            // The event is expected on the stage home, so the stage layout is stored before that
            // home is built.
            Prefs.putString(tv, "layout", "stage");
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The calendar load ends off the main thread, so the test polls for up to about 5
            // seconds for a text containing the event's title, idling the looper each pass.
            for (int i = 0; i < 250 && texts(home.getWindow().getDecorView()).stream().noneMatch(t -> t.contains("Планёрка")); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(texts(home.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("Планёрка")));
        } finally {
            // The stub server is stopped even when the test fails, so its port and thread do not
            // outlive the test.
            stub.stop();
        }
    }

    /** Music: the dim under the album art and the player's lyrics switches land in the keys the home reads. */
    @Test
    public void musicDimAndLyrics() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        press(activity, "Музыка");
        press(activity, "Затемнение под обложкой");
        // One press of the dim row stores strong under musicDim.
        assertEquals("strong", Prefs.getString(tv, "musicDim"));
        press(activity, "musicLyrics");
        // The defaults passed here show lyrics start on and translation starts off, so each press
        // turns its switch the other way.
        assertFalse(Prefs.getBoolean(tv, "musicLyrics", true));
        press(activity, "musicTranslate");
        assertTrue(Prefs.getBoolean(tv, "musicTranslate", false));
    }

    /** Дополнения → Устройства умного дома lists the synced devices. */
    @Test
    public void summaryListsDevices() {
        // Seeds the settings helper's device cache with one light, so the summary screen has a
        // device name to list.
        app.core.SettingsHelper.cachedStates = java.util.Arrays.asList(new app.core.SmartEntity("light.hall", "light", "Люстра", "on", "", true, "", 0, 0.0, "", "", null, false, false, 0x3fc0));
        try {
            SettingsActivity activity = open("addons");
            press(activity, "Устройства умного дома");
            assertEquals("summary", activity.currentScreen());
            assertTrue(texts(activity.listContainer).contains("Люстра"));
        } finally {
            // The cache is reset to the empty list even on failure, so other tests do not see the
            // seeded device.
            app.core.SettingsHelper.cachedStates = app.core.EmptyList.INSTANCE;
        }
    }

    /** «Задать PIN-код» asks for the new PIN twice; a different repeat saves nothing, the same one saves it. */
    @Test
    public void aNewPinIsSavedOnlyWhenTheRepeatMatches() {
        SettingsActivity settings = open("profiles");
        press(settings, "Задать PIN-код");
        // Each type call answers the latest dialog; the first call enters the PIN and the second
        // enters the repeat.
        app.core.ProfileDialogsTest.type(ShadowDialog.getLatestDialog(), "1234");
        app.core.ProfileDialogsTest.type(ShadowDialog.getLatestDialog(), "4321");
        assertFalse(Prefs.hasPin(tv));
        press(settings, "Задать PIN-код");
        app.core.ProfileDialogsTest.type(ShadowDialog.getLatestDialog(), "1234");
        app.core.ProfileDialogsTest.type(ShadowDialog.getLatestDialog(), "1234");
        // A matching repeat both sets the PIN and makes isAllowed accept it.
        assertTrue(Prefs.isAllowed(tv, "1234") && Prefs.hasPin(tv));
        assertEquals("PIN-код сохранён", settings.accessStatus);
    }
}
