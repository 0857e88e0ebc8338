package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import homeassistant.HomeAssistantStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Home Assistant linked through the settings, entities listed, a switch toggled, a climate set. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeAssistantJobTest {
    private HomeAssistantStub stub;

    @After
    public void stop() {
        stub.stop();
    }

    @Test
    public void linkListToggleAndSetTemperature() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        stub = new HomeAssistantStub(0, "long-lived-token");
        stub.put("switch.lamp", "off", new JSONObject().put("friendly_name", "Lamp"));
        stub.put("climate.hall", "heat", new JSONObject().put("friendly_name", "Hall").put("temperature", 21));
        stub.start();
        String url = "127.0.0.1:" + stub.port();

        assertFalse(SettingsHelper.connect(context, url, "wrong").isEmpty());
        assertEquals("", SettingsHelper.connect(context, url, "long-lived-token"));
        waitFor(() -> "ok".equals(SettingsHelper.connectionStatus));
        SmartEntity lamp = find("switch.lamp");
        assertEquals("Lamp", lamp.name);
        assertFalse(lamp.active);

        SettingsHelper.toggleEntity(context, lamp, value -> Unit.INSTANCE);
        waitFor(() -> stub.states.get("switch.lamp").optString("state").equals("on"));
        waitFor(() -> find("switch.lamp").active);

        SettingsHelper.callService(context, "climate/set_temperature",
                new JSONObject().put("entity_id", "climate.hall").put("temperature", 23.5), null, null, 24);
        waitFor(() -> find("climate.hall").targetTemp == 23.5);
    }

    private static SmartEntity find(String id) {
        for (Object entity : SettingsHelper.cachedStates) {
            if (((SmartEntity) entity).id.equals(id)) {
                return (SmartEntity) entity;
            }
        }
        throw new AssertionError(id + " not listed");
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (AssertionError notYet) {
                // listed on a later pass
            }
            Thread.sleep(50);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
