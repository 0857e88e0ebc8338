/*
 * Runs paths that cross the home activity, the settings activity and the services under
 * Robolectric. These cover the smart home panel against a local Home Assistant stub, the VPN state
 * listeners, a VPN core that ends by itself, the subscription QR dialog, theme code checks,
 * licence revalidation at home start, and the update dialog. Most steps find views by text or type
 * with the recursive withText and first helpers, then poll with waitFor while background work
 * lands. Several tests read or reset static state that outlives one activity:
 * SyncScheduler.stateListeners, Navigator.pendingCallback and ApkUpdater.instance.
 */
package app.core;

import static app.core.SmartHomePanelTest.texts;
import static app.core.SmartHomePanelTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import homeassistant.HomeAssistantStub;

import java.util.Collections;

import libv2ray.CoreController;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.RedeskVpnService;
import ru.brivotra.launcher.SettingsActivity;
import ru.brivotra.launcher.SettingsJobsTest;

/** Steps that the home, the settings and the services hand on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JoinedStepsTest {

    /** The panel's «+ Папка» stores the typed folder and shows its tab; «Настройки» opens the panel's settings screen. */
    @Test
    public void panelMakesFolderAndOpensItsSettings() throws Exception {
        // Port 0 leaves the port choice to the stub; the real one is read back with stub.port()
        // for the connect address.
        HomeAssistantStub stub = new HomeAssistantStub(0, "token");
        stub.put("switch.lamp", "off", new JSONObject().put("friendly_name", "Lamp"));
        stub.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // connect returns an empty string here when the stub accepts the token.
            assertEquals("", SettingsHelper.connect(activity, "127.0.0.1:" + stub.port(), "token"));
            // Opens the panel by invoking onOpenSmartHome on activity.actions through
            // MainActionRunnable, so the dialog it shows is then the latest one.
            new MainActionRunnable(0, activity.actions, LauncherActions.class, "onOpenSmartHome", "onOpenSmartHome()V", (byte) 11).getValue();
            Dialog panel = ShadowDialog.getLatestDialog();
            // Entities load in the background, so the panel is polled until the stub's
            // friendly_name text appears.
            waitFor(() -> texts(panel.getWindow().getDecorView()).contains("Lamp"));

            withText(panel.getWindow().getDecorView(), "+ Папка").performClick();
            // The folder button opens a second dialog, which becomes the latest one; panel still
            // refers to the first.
            Dialog ask = ShadowDialog.getLatestDialog();
            ((EditText) first(ask.getWindow().getDecorView(), EditText.class)).setText("Кухня");
            withText(ask.getWindow().getDecorView(), "Создать").performClick();
            waitFor(() -> texts(panel.getWindow().getDecorView()).contains("Кухня"));
            // The folder must reach the stored settings, not just the panel's views.
            assertTrue(SettingsHelper.loadFolders(activity).containsKey("Кухня"));
            assertFalse(ask.isShowing());

            withText(panel.getWindow().getDecorView(), "Настройки").performClick();
            // Robolectric records started intents instead of launching them, so the component and
            // the section extra can be checked.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("ha", started.getStringExtra("section"));
        } finally {
            // The stub stops in finally so its server is shut even when an assertion fails.
            stub.stop();
        }
    }

    /** The home and the TV settings panel follow the VPN state while shown and stop when gone. */
    @Test
    public void homeAndPanelFollowVpnStateWhileShown() throws Exception {
        // setup() takes the activity through create, start and resume, after which the home must
        // already be registered as a state listener.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(homeListens(activity));

        // postShow posts the panel, so the main looper is idled before the dialog can be fetched.
        Navigator.postShow(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        // While the panel is shown, the callback held in Navigator.pendingCallback must also be
        // registered with SyncScheduler.
        assertTrue(SyncScheduler.stateListeners.contains(Navigator.pendingCallback));
        panel.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing must clear the pending callback and remove every ActionLambda listener.
        assertNull(Navigator.pendingCallback);
        assertFalse(SyncScheduler.stateListeners.stream().anyMatch(listener -> listener instanceof ActionLambda));

        // Pausing and stopping the activity must remove its listener again.
        controller.pause().stop();
        assertFalse(homeListens(activity));
    }

    /** A core that ends by itself gives «Соединение VPN прервано»; a disconnect stays OFF. */
    @Test
    public void droppedSessionIsReported() throws Exception {
        // A requested disconnect ends in OFF, not ERROR.
        RedeskVpnService service = connected();
        service.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectionState.OFF, service.state);

        service = connected();
        // Stopping the loop directly makes the core end on its own. The service's callback must
        // report this as ERROR with the message and must clear coreController.
        service.coreController.stopLoop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectionState.ERROR, service.state);
        assertEquals("Соединение VPN прервано", service.errorMessage);
        assertNull(service.coreController);
    }

    /** The subscription QR dialog gets its code image and its link opens in the TV's browser. */
    @Test
    public void qrDialogDrawsCodeAndOpensLink() throws Exception {
        // The section extra opens settings directly on the cloud section, where the subscription
        // button is.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("section", "cloud")).setup().get();
        SettingsJobsTest.press(activity, "Оформить подписку (QR-код)");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ImageView qr = (ImageView) first(dialog, ImageView.class);
        // The test waits until the image view gets a drawable, since the code image appears only
        // after the dialog is shown.
        waitFor(() -> qr.getDrawable() != null);
        TextView link = null;
        for (String text : texts(dialog)) {
            if (text.startsWith("https://")) link = withText(dialog, text);
        }
        link.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The click must start an ACTION_VIEW intent whose data is exactly the shown link.
        assertEquals(link.getText().toString(), opened.getDataString());
    }

    /** A theme code of other than 4 characters (after a prefix) is refused before any request. */
    @Test
    public void themeCodeNeedsFourCharacters() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A two-character code is refused at once: the status is set synchronously, so no waiting
        // is needed.
        new SettingsStringAction(activity, (byte) 8).invoke("K7");
        assertEquals("Введите 4 символа кода (например K7M4 или ACME-K7M4)", activity.accessStatus);
        // The prefixed code passes because only the part after the prefix, K7M4, must have 4
        // characters. The request then runs in the background until the status leaves the loading
        // text.
        new SettingsStringAction(activity, (byte) 8).invoke("ACME-K7M4");
        waitFor(() -> !activity.accessStatus.equals("Загрузка темы…"));
        // The status doubles as the assertion message, so any other outcome shows its text.
        assertTrue(activity.accessStatus, activity.accessStatus.startsWith("Установите официальный Redesk"));
    }

    /** Each start of the home checks the licence again; the guard refuses, so the stored activation goes. */
    @Test
    public void homeStartRevalidatesLicence() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the activation exists before the activity starts.
        context.getSharedPreferences("reelo_activation", 0).edit().putBoolean("activated", true).putString("token", "t").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The check runs in the background. The flag is read with a default of true, so the wait
        // ends when it is set to false or removed.
        waitFor(() -> !context.getSharedPreferences("reelo_activation", 0).getBoolean("activated", true));
    }

    /** «Скачать» in the update dialog starts the download; a bridge error reaches the waiting callback. */
    @Test
    public void updateDialogDownloadsAndErrorsReachCallback() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApkUpdater updater = ApkUpdater.companion.updateInstance(activity);
        updater.updatePrefs.edit().putLong("latestCode", Long.MAX_VALUE).commit();
        activity.showInfoDialog(updater, new ReleaseNotes("2.0", "", Collections.singletonList("Новое")));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button starts the download, which this test expects to end in the error
        // status.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> "error".equals(updater.status));
        // Clears the static ApkUpdater.instance so it does not carry over into the bridge part or
        // other tests.
        ApkUpdater.instance = null;

        ApkUpdater bridge = new ApkUpdater(activity, true);
        String[] told = new String[1];
        bridge.callback = message -> told[0] = (String) message;
        // The status reaches the callback through the main looper, so the looper is idled before
        // the message is checked. The callback is then cleared.
        bridge.setStatus(0, "error", "Сбой загрузки");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Сбой загрузки", told[0]);
        assertNull(bridge.callback);
    }

    /**
     * Builds a service that looks connected without calling connect(). The core is started with
     * the service's callback bound to token, and the same object is stored as the session.
     */
    private static RedeskVpnService connected() throws Exception {
        RedeskVpnService service = Robolectric.buildService(RedeskVpnService.class).create().get();
        // connect() can't run on the JVM host (VpnService.Builder); the core starts here as connect starts it.
        Holder token = new Holder();
        CoreController core = new CoreController(service.coreCallback(token));
        core.startLoop("{\"inbounds\":[]}");
        service.coreController = core;
        // The session and token.value hold one object, matching the binding used for the core
        // callback.
        service.session = token.value = new Object();
        service.state = ConnectionState.CONNECTED;
        return service;
    }

    private static boolean homeListens(MainActivity activity) {
        for (Object listener : SyncScheduler.stateListeners) {
            // A home listener is a LauncherCallback for this very activity with kind 10.
            if (listener instanceof LauncherCallback && ((LauncherCallback) listener).activity == activity && ((LauncherCallback) listener).kind == 10) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, the root included;
     * returns null when none matches.
     */
    static TextView withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first view that is an instance of type, the root included;
     * returns null when none is.
     */
    static View first(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
