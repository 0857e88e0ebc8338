/*
 * Drives a doorbell from start to finish. A stub Home Assistant server holds a door sensor and a
 * camera, and the app links to it through a socket front. A bell pairing those two entities is
 * saved and bound to a host activity. Flipping the sensor to on must open CallOverlay with that
 * bell and camera, then put a picture into the overlay's video view. The stub, the front and
 * DoorbellHelper's state outlive the test method, so the teardown resets the helper before
 * stopping the front and then the stub.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import homeassistant.HomeAssistantSocketFront;
import homeassistant.HomeAssistantStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A doorbell bound to a Home Assistant binary sensor rings when the sensor turns on, and the call overlay
 * opens for it with the bell's camera, whose picture shows in the overlay's CameraView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DoorbellJobTest {
    /**
     * Empty subclass so Robolectric can build a BaseActivity to bind the doorbell controller to.
     */
    public static final class Host extends BaseActivity {
    }

    private HomeAssistantStub stub;
    private HomeAssistantSocketFront front;

    @After
    public void stop() throws Exception {
        DoorbellHelper.reset(RuntimeEnvironment.getApplication());
        front.stop();
        stub.stop();
    }

    @Test
    public void ringOpensCallOverlay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        stub = new HomeAssistantStub(0, "tok");
        stub.put("binary_sensor.door", "off", new JSONObject().put("friendly_name", "Door"));
        stub.put("camera.porch", "idle", new JSONObject().put("friendly_name", "Porch"));
        stub.start();
        front = new HomeAssistantSocketFront(stub, 0);
        front.start();
        // An empty string from connect means the link was accepted, but the status turns to ok
        // only later, hence the wait.
        assertEquals("", SettingsHelper.connect(context, "127.0.0.1:" + front.port(), "tok"));
        waitFor(() -> "ok".equals(SettingsHelper.connectionStatus));

        DoorbellHelper.saveDoorbell(context, new Doorbell(0, "binary_sensor.door", "camera.porch", "", 30, false, false));
        DoorbellHelper.bindActivity(Robolectric.buildActivity(Host.class).setup().get());
        assertNotNull(DoorbellHelper.controller);
        // Fixed real-time pause of 1.5 s before the sensor changes; no condition is polled here.
        Thread.sleep(1500);

        stub.put("binary_sensor.door", "on", new JSONObject().put("friendly_name", "Door"));
        waitFor(() -> CallOverlay.current != null);
        assertEquals("binary_sensor.door", CallOverlay.current.call.bell);
        assertEquals("camera.porch", CallOverlay.current.call.camera);
        // Home Assistant gives no HLS stream here, so the camera shows its snapshots (MJPEG path).
        waitFor(() -> CallOverlay.current.videoView.imageView.getDrawable() != null);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 120 rounds of draining the main looper and sleeping 50 ms, about six seconds, then
        // one last assert that fails with a message.
        for (int i = 0; i < 120; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
