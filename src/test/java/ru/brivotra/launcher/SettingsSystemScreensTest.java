package ru.brivotra.launcher;

import static ru.brivotra.launcher.SettingsJobsTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.CompanionServer;

/** The system section's phone and cloud screens, reached from the root as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingsSystemScreensTest {


    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** root → Система → Телефон; the switch stores phone-upload/enabled and the QR dialog opens. */
    @Test
    public void phoneSwitchAndQrDialog() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        press(activity, "Система");
        press(activity, "Телефон");
        assertEquals("phone", activity.currentScreen());
        press(activity, "phone-upload");
        assertTrue(CompanionServer.isEnabled(activity));
        press(activity, "QR-код для телефона");
        assertTrue(activity.shownDialog.isShowing());
        assertTrue(text(activity.shownDialog.getWindow().getDecorView()).contains("Настройка с телефона"));
        press(activity, "phone-upload");
        assertEquals(false, CompanionServer.isEnabled(activity));
    }

    /** root → Система → Облако настроек; without activation it offers only the account and the subscription. */
    @Test
    public void cloudScreenBehindActivation() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        press(activity, "Система");
        press(activity, "Облако настроек");
        assertEquals("cloud", activity.currentScreen());
        String shown = text(activity.listContainer);
        assertTrue(shown, shown.contains("Облако настроек доступно с подпиской Reelo+"));
        assertNotNull(SettingsActivity.findTabView(activity.listContainer, "Подключить Reelo+"));
    }

    private static SettingsActivity open(String section) {
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("section", section);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** The YaOS switch checks the permissions first; without usage access and a home key path it stays off. */
    @Test
    public void yaosSwitchNeedsPermissions() {
        SettingsActivity activity = open("yaos");
        press(activity, "yaos");
        assertEquals("Не удалось запустить службу. Проверьте разрешения.", activity.accessStatus);
        assertEquals(0, activity.getPackageManager().getComponentEnabledSetting(new android.content.ComponentName(activity, YaosBootReceiver.class)));
    }

    /** The ADB screen's auto repair switch is the one AdbHelper reads. */
    @Test
    public void adbAutoRepairSwitch() {
        SettingsActivity activity = open("adb");
        boolean before = app.core.AdbHelper.isAutoRepairEnabled(activity);
        press(activity, "autoRepair");
        assertEquals(!before, app.core.AdbHelper.isAutoRepairEnabled(activity));
    }

    /** Health → «Разрешения через ADB» → «Выдать разрешения» runs the self-grant on the local adbd; its answer shows there and frees the ADB screen's connect row. */
    @Test
    public void grantFromHealthShowsAnswer() throws Exception {
        adbd.AdbDaemon adbd = new adbd.AdbDaemon(5558, true).start();
        try {
            SettingsActivity activity = open("health");
            press(activity, "Разрешения через ADB");
            ((android.app.AlertDialog) activity.shownDialog).getListView().performItemClick(null, 0, 0);
            for (int i = 0; i < 200 && activity.adbEnabled; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("ТВ запретил изменение системных настроек.", activity.footerView.getText().toString());
            assertTrue(adbd.commands.get(0).endsWith("android.permission.WRITE_SECURE_SETTINGS"));
            activity.pushScreen("adb");
            assertNotNull(SettingsActivity.findTabView(activity.listContainer, "Подключиться к локальному ADB"));
        } finally {
            adbd.close();
        }
    }

    /** Входы ТВ → Профиль ТВ lists the shipped source-profiles.json; the chosen profile's live TV app is the one «Live TV» opens. */
    @Test
    public void profileFromAssetOpensItsLiveTv() {
        for (String pkg : new String[]{"com.android.tv", "com.mediatek.wwtv.tvcenter"}) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
            android.content.ComponentName cn = new android.content.ComponentName(pkg, pkg + ".MainActivity");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cn).exported = true;
            android.content.IntentFilter filter = new android.content.IntentFilter(android.content.Intent.ACTION_MAIN);
            filter.addCategory(android.content.Intent.CATEGORY_LEANBACK_LAUNCHER);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cn, filter);
        }
        SettingsActivity activity = open("inputs");
        press(activity, "Профиль ТВ");
        press(activity, "profile:mediatek-tvcenter");
        assertTrue(text(activity.listContainer).contains("MediaTek TV Center"));
        press(activity, "Live TV");
        assertEquals("com.mediatek.wwtv.tvcenter", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * root → Система → Пульт на iPhone; the switch turns the HomeKit accessory on and shows its code, and the
     * screen follows the server (pairing done elsewhere redraws it through RemoteKeyStore.listener).
     */
    @Test
    public void appleRemoteSwitch() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        press(activity, "Система");
        press(activity, "Пульт на iPhone");
        press(activity, "apple_remote");
        assertTrue(app.core.HomeKitServer.isEnabled(activity));
        assertTrue(text(activity.listContainer).contains("Код: "));
        SmartHomeSettingsTest.waitFor(() -> app.core.HomeKitServer.running.get());
        app.core.HomeKitServer.setStatus("iPhone привязан");
        app.core.HomeKitServer.notifyChanged();
        SmartHomeSettingsTest.waitFor(() -> text(activity.listContainer).contains("iPhone привязан"));
        press(activity, "apple_remote");
        assertEquals(false, app.core.HomeKitServer.isEnabled(activity));
    }

    /** Этот ТВ → «Освободить память»; the result shows on the "tv" screen that asked (MemoryStatusTask mode 1). */
    @Test
    public void freeMemoryResultShowsOnTheTvScreen() throws Exception {
        SettingsActivity activity = open("tv");
        press(activity, "Освободить память");
        for (int i = 0; i < 100 && activity.accessStatus.startsWith("Оптимизация"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.footerView.getText().toString().contains("свободно"));
    }

    /** The iPhone remote's mDNS stays on loopback in these tests. */
    @org.junit.Before
    public void mdnsOnLoopback() {
        app.core.HomeKitServer.prefs(RuntimeEnvironment.getApplication()).edit().putBoolean("mdnsLoopback", true).apply();
    }

    /** «Имя телевизора» stores the name typed in its prompt under apple_remote/name, and the row shows it. */
    @Test
    public void tvNameIsStored() {
        app.core.HomeKitServer.prefs(RuntimeEnvironment.getApplication()).edit().putBoolean("enabled", true).apply();
        SettingsActivity activity = SettingsJobsTest.open("appleremote");
        press(activity, "Имя телевизора");
        app.core.SearchDialog dialog = (app.core.SearchDialog) activity.shownDialog;
        dialog.getEditor().setText("Кухня");
        java.util.ArrayList<View> done = new java.util.ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(done, "Готово", View.FIND_VIEWS_WITH_TEXT);
        done.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Кухня", app.core.HomeKitServer.getDeviceName(activity));
        assertTrue(text(activity.listContainer).contains("Кухня"));
    }

    /** An iPhone's mDNS query for _hap._tcp.local turns the open remote screen's status to «iPhone ищет ТВ». */
    @Test
    public void queryShowsIPhoneSearching() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        press(activity, "Система");
        press(activity, "Пульт на iPhone");
        press(activity, "apple_remote");
        try {
            SmartHomeSettingsTest.waitFor(() -> app.core.HomeKitServer.mdnsResponder != null);
            java.io.ByteArrayOutputStream query = new java.io.ByteArrayOutputStream();
            query.write(new byte[]{0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0});
            query.write(app.core.MdnsResponder.encodeName(java.util.Arrays.asList("_hap", "_tcp", "local")));
            query.write(new byte[]{0, 12, 0, 1});
            try (java.net.DatagramSocket socket = new java.net.DatagramSocket()) {
                socket.send(new java.net.DatagramPacket(query.toByteArray(), query.size(), java.net.InetAddress.getLoopbackAddress(), 5353));
            }
            SmartHomeSettingsTest.waitFor(() -> text(activity.listContainer).contains("iPhone ищет ТВ"));
        } finally {
            app.core.HomeKitServer.setEnabled(activity, false);
        }
    }
}
