/*
 * Walks the add-on screens for a home automation server, VPN, ad blocking and doorbells. It uses
 * key presses and direct calls to the action objects that the text prompts would invoke. Each test
 * opens the activity through open, which first resets static state in SettingsHelper and
 * PiHoleClient so one test's connection or cached devices cannot carry into the next. Network work
 * finishes off the main thread, so waitFor polls a condition while idling the main looper until
 * results reach the screen. Each local server a test starts is stopped in a finally block.
 */
package ru.brivotra.launcher;

import static ru.brivotra.launcher.SettingsJobsTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import adblock.AdBlockStub;
import homeassistant.HomeAssistantStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.ConnectionState;
import app.core.DoorbellHelper;
import app.core.EmptyList;
import app.core.PiHoleClient;
import app.core.SettingsAction6;
import app.core.SettingsHelper;
import app.core.SettingsStringAction;
import app.core.SyncScheduler;

/** The smart-home and VPN settings screens, reached from the root's «Дополнения» and driven by the D-pad. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmartHomeSettingsTest {

    /**
     * Static fields survive between tests in the same JVM; resetting them here makes every screen
     * start disconnected with no cached devices.
     */
    private static SettingsActivity open(String section) {
        SettingsHelper.connectionStatus = "off";
        SettingsHelper.cachedStates = EmptyList.INSTANCE;
        PiHoleClient.status = "off";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("section", section);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }


    /**
     * Polls up to 100 times, 50 ms apart (about five seconds), idling the main looper each round
     * so posted UI updates run. It then asserts the condition once more, so a timeout fails with a
     * message instead of passing.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    @Test
    public void haStoresAddressAndTokenThenPinsAndHidesADevice() throws Exception {
        // Port 0 lets the system pick a free port, read back through stub.port(); the token given
        // here is the one the server will accept.
        HomeAssistantStub stub = new HomeAssistantStub(0, "long-lived-token");
        stub.put("switch.lamp", "off", new JSONObject().put("friendly_name", "Lamp"));
        stub.start();
        try {
            SettingsActivity activity = open("root");
            press(activity, "Дополнения");
            press(activity, "Home Assistant");
            assertEquals("Home Assistant", activity.titleText.getText().toString());
            // What the address and token prompts hand over.
            new SettingsStringAction(activity, (byte) 12).invoke("127.0.0.1:" + stub.port() + "/");
            assertEquals("http://127.0.0.1:" + stub.port(), SettingsHelper.getServerUrl(activity));
            // The token action is given the normalised URL read back just above. The check it
            // starts finishes later, hence the wait for both the status text and a non-empty
            // device cache.
            new SettingsAction6(SettingsHelper.getServerUrl(activity), activity, (byte) 5).invoke("long-lived-token");
            waitFor(() -> "Home Assistant подключён".equals(activity.accessStatus) && !SettingsHelper.cachedStates.isEmpty());
            assertEquals("long-lived-token", SettingsHelper.getToken(activity));

            press(activity, "Кнопки на главном");
            // The pin list is built from the cached states, so the test waits until the row tagged
            // with the entity id is present before pressing it.
            waitFor(() -> SettingsActivity.findTabView(activity.listContainer, "switch.lamp") != null);
            press(activity, "switch.lamp");
            assertEquals("switch.lamp", SettingsHelper.getPinnedIds(activity).get(0));

            // Back to the server screen, where the hidden-devices list is reached.
            activity.navigateBack();
            press(activity, "Скрытые устройства");
            press(activity, "switch.lamp");
            assertTrue(SettingsHelper.getHiddenIds(activity).contains("switch.lamp"));
            // Hiding a pinned device also removes it from the pinned list.
            assertTrue(SettingsHelper.getPinnedIds(activity).isEmpty());
        } finally {
            stub.stop();
        }
    }

    @Test
    public void vpnShowsItsStateAndConnectStopsAtTheChecks() {
        SettingsActivity activity = open("addons");
        press(activity, "VPN");
        assertEquals("VPN", activity.titleText.getText().toString());
        // The first row is compared against SyncScheduler's own status label, so the test does not
        // depend on its wording.
        assertEquals(SyncScheduler.getStatusLabel(activity), ((TextView) activity.listContainer.getChildAt(0)).getText().toString());
        press(activity, "Подключить");
        // The connect press runs its checks first; here they fail, and the shared state ends at
        // ERROR.
        assertEquals(ConnectionState.ERROR, SyncScheduler.currentState.state);
        press(activity, "Через VPN");
        assertEquals("include", SyncScheduler.getSplitMode(activity));
        press(activity, "Выбрать приложения");
        assertEquals("vpn_apps", activity.currentScreen());
    }

    @Test
    public void adblockConnectsShowsTodayAndPauses() throws Exception {
        // Besides the password, the server is given the day's figures; 250 of 1000 matches the 25%
        // asserted below.
        AdBlockStub stub = new AdBlockStub(0, "secret", 1000, 250);
        stub.start();
        try {
            SettingsActivity activity = open("adblock");
            String url = "http://127.0.0.1:" + stub.port();
            // Byte 20 selects the ad-block address action, and byte 6 on the next line selects its
            // password action.
            new SettingsStringAction(activity, (byte) 20).invoke(url);
            new SettingsAction6(PiHoleClient.getUrl(activity), activity, (byte) 6).invoke("secret");
            // The pause row appears only after a successful connection, so its presence marks the
            // point where the screen shows the day's figures.
            waitFor(() -> SettingsActivity.findTabView(activity.listContainer, "Пауза на 5 мин") != null);
            assertEquals("25% рекламы заблокировано сегодня", ((TextView) activity.listContainer.getChildAt(0)).getText().toString());
            press(activity, "Пауза на 5 мин");
            // The pause request reaches the server asynchronously; the server's blocking flag
            // drops once it arrives.
            waitFor(() -> !stub.blocking);
        } finally {
            stub.stop();
        }
    }

    @Test
    public void doorbellSlotTakesABellAndKeepsItsSound() throws Exception {
        SettingsActivity activity = open("doorbells");
        // Set after open, so the bell picker has exactly one entity to offer.
        SettingsHelper.cachedStates = java.util.Arrays.asList(SettingsHelper.parseState(new JSONObject().put("entity_id", "binary_sensor.door_bell")
                .put("state", "off").put("attributes", new JSONObject().put("friendly_name", "Звонок у двери"))));
        press(activity, "Звонок 2");
        assertEquals("Звонок 2", activity.titleText.getText().toString());
        press(activity, "Кнопка звонка");
        AlertDialog dialog = (AlertDialog) activity.shownDialog;
        // List position 1 picks the bell entity, which the slot then stores by its entity id.
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The screen titled Звонок 2 stores into slot index 1, so slot indexes start at zero.
        assertEquals("binary_sensor.door_bell", DoorbellHelper.loadDoorbellSlot(1, activity).bell);
        press(activity, "Звук");
        // Pressing Звук flips the stored sound flag, and it reads false afterwards.
        assertFalse(DoorbellHelper.loadDoorbellSlot(1, activity).sound);
    }
}
