package ru.brivotra.launcher;

import static ru.brivotra.launcher.SettingsJobsTest.press;
import static ru.brivotra.launcher.SettingsJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.DispatchTask5;
import app.core.Prefs;
import app.core.WeatherCity;
import app.core.WeatherLoader;

/** The content settings screens: each choice is stored where the content code reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingsContentScreensTest {



    private static SharedPreferences home() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("home", 0);
    }

    /** home → weather; a city found by the search is stored and the weather loader reads it. */
    @Test
    public void weatherCityPickedIsStored() {
        SettingsActivity activity = open("home");
        press(activity, "Город для погоды");
        assertEquals("weather", activity.currentScreen());
        // The search's answer, as DispatchTask 16 hands it over, lists the matches as rows.
        new DispatchTask5(activity.newActionTask(), activity, activity.colors, (byte) 2)
                .invoke(Arrays.asList(new WeatherCity("Казань", "Татарстан, Россия", 55.79, 49.12)), Boolean.FALSE);
        press(activity, "Казань");
        WeatherLoader loader = new WeatherLoader(activity);
        assertFalse(loader.prefs.getBoolean("auto", true));
        assertEquals("Казань", loader.loadSavedCity().name);
        assertEquals("home", activity.currentScreen());
    }

    /** appearance → wallpaper rotation by time of day, and a wallpaper for the evening. */
    @Test
    public void rotationByTimeOfDayAndPartWallpaper() {
        SettingsActivity activity = open("appearance");
        press(activity, "Смена обоев");
        press(activity, "rotation:tod");
        assertEquals("tod", home().getString("wallRotation", ""));
        press(activity, "Вечер");
        assertEquals("todpart:evening", activity.currentScreen());
        press(activity, "Выбрать обои");
        press(activity, "wall:golden");
        assertEquals("golden", home().getString("wallFor:evening", ""));
        assertEquals("todpart:evening", activity.currentScreen());
    }

    /** appearance → video background; the picked video of the shipped catalogue is what the home's readers see, and the screensaver's video row lists its categories. */
    @Test
    public void videoBackgroundPicked() {
        Prefs.cache.clear();
        SettingsActivity activity = open("appearance");
        press(activity, "Видеообои");
        press(activity, "video:fjord");
        assertEquals("video", Prefs.getString(activity, "bg"));
        assertEquals("https://cdn.example/launcher/wallpapers/fjord.mp4", home().getString("backgroundVideo", ""));
        assertEquals("Природа", home().getString("videoCategory", ""));
        press(open("aerial:category"), "category:Города");
        assertEquals("Города", home().getString("aerialCategory", ""));
    }

    /** home → screensaver → delay and look; the choices land in the keys the saver reads. */
    @Test
    public void screensaverDelayAndLook() {
        SettingsActivity activity = open("home");
        press(activity, "Заставка");
        press(activity, "Включать через");
        press(activity, "delay:10");
        assertEquals("10", home().getString("aerialDelay", ""));
        assertEquals(10, activity.aerialDelay);
        assertEquals("aerial", activity.currentScreen());
        press(activity, "Вид заставки");
        press(activity, "svClock");
        assertFalse(home().getBoolean("svClock", true));
    }

    /** The screensaver's ADB step: the screensaver screen's row opens the ADB screen until ADB is reachable, then makes the saver the system one. */
    @Test
    public void screensaverSetAsSystemOverAdb() throws Exception {
        SettingsActivity activity = open("aerial");
        press(activity, "Сделать системной заставкой через ADB");
        assertEquals("adb", activity.currentScreen());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        activity = open("aerial");
        press(activity, "Сделать системной заставкой через ADB");
        for (int i = 0; i < 100 && activity.adbEnabled; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.footerView.getText().toString().startsWith("Заставка Redesk назначена системной"));
        assertTrue(app.core.AdbHelper.isScreensaverSet(activity));
    }

    /** home → Reelo rails; a rail moved down is stored in the order Reelo reads (railOrder), and hidden. */
    @Test
    public void railOrderAndHidden() {
        SettingsActivity activity = open("home");
        press(activity, "Полки Reelo");
        press(activity, "Продолжить просмотр");
        press(activity, "Ниже");
        assertTrue(home().getString("railOrder", "").startsWith("Новые серии|Продолжить просмотр"));
        press(activity, "rail:shown");
        assertTrue(home().getStringSet("hiddenRails", null).contains("Продолжить просмотр"));
    }

    /** Prefs caches string settings across tests (the cache listener is on the earlier test's preferences); each test reads its own. */
    @org.junit.Before
    public void clearCachedSettings() {
        Prefs.cache.clear();
    }
}
