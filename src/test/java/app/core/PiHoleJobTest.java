/*
 * Runs the Pi-hole client against a local AdBlockStub. A wrong password is refused, the right one
 * links the server and reads the day's summary. BlockerTask then pauses blocking and re-enables
 * it, which is checked both on the stub and in PiHoleClient.blockingEnabled.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import adblock.AdBlockStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The launcher links a Pi-hole v6 server, reads the day's summary and pauses blocking for 5 minutes, then resumes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PiHoleJobTest {
    private AdBlockStub stub;

    /**
     * Runs after each test, including failed ones, so the stub is stopped even when an assertion
     * fails.
     */
    @After
    public void stop() {
        stub.stop();
    }

    @Test
    public void summaryReadAndBlockingSwitched() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        stub = new AdBlockStub(0, "pw", 1000, 250);
        stub.start();
        String url = "http://127.0.0.1:" + stub.port();

        // A failed login returns a non-empty message and success an empty string; a trailing slash
        // on the address is accepted.
        assertFalse(PiHoleClient.connectToServer(context, url, "", "wrong").isEmpty());
        assertEquals("", PiHoleClient.connectToServer(context, url + "/", "", "pw"));
        assertEquals("pihole6", PiHoleClient.getKind(context));
        assertEquals("25% рекламы заблокировано сегодня", PiHoleClient.getStatusSummary(context));

        new BlockerTask(context, 5, (byte) 0).run();
        assertFalse(stub.blocking);
        assertEquals(300.0, stub.timer, 0.0);
        assertFalse(PiHoleClient.blockingEnabled);
        // The remaining time may already have fallen below five minutes when the summary is read,
        // so either figure passes.
        assertTrue(PiHoleClient.getStatusSummary(context).startsWith("Защита на паузе · 5 мин")
                || PiHoleClient.getStatusSummary(context).startsWith("Защита на паузе · 4 мин"));

        new BlockerTask(context, 0, (byte) 0).run();
        assertTrue(stub.blocking);
        assertTrue(PiHoleClient.blockingEnabled);
    }
}
