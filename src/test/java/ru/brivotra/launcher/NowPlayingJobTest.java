/*
 * Drives NowPlayingService against the shadow MediaSessionManager: one controller with a package
 * name and a playing state is registered, a counting Runnable joins the static listeners, and the
 * service is created and told its listener is connected. The static sessions and listeners outlive
 * a test, so tearDown disconnects the service and clears the listeners. The test then pauses the
 * controller and destroys its session, idling the main looper after each step so posted callbacks
 * run before sessions and the counter are read.
 */
package ru.brivotra.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.NowPlayingLookup;

/** NowPlayingService tracks the active media sessions and tells its listeners of changes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NowPlayingJobTest {
    private NowPlayingService service;

    /**
     * Builds a state at position 5000 ms and speed 1; calls differ only in the state code.
     */
    private static PlaybackState state(int state) {
        return new PlaybackState.Builder().setState(state, 5000L, 1f).build();
    }

    @After
    public void tearDown() {
        // service is null if the test stopped before building it; disconnect runs first, then
        // clearing the listeners leaves none for the next test.
        if (service != null) service.onListenerDisconnected();
        NowPlayingService.listeners.clear();
    }

    @Test
    public void connectedListenerTracksSessionsAndReportsPlaybackChanges() {
        Context context = RuntimeEnvironment.getApplication();
        MediaSession session = new MediaSession(context, "player");
        MediaController controller = new MediaController(context, session.getSessionToken());
        shadowOf(controller).setPackageName("com.example.player");
        // A playing state at connect time is what lets the lookup below name this package as the
        // player.
        shadowOf(controller).setPlaybackState(state(PlaybackState.STATE_PLAYING));
        MediaSessionManager manager = context.getSystemService(MediaSessionManager.class);
        shadowOf(manager).addController(controller);

        AtomicInteger changes = new AtomicInteger();
        // Each notification increments the counter; the cast fixes the method reference's type as
        // Runnable.
        NowPlayingService.listeners.add((Runnable) changes::incrementAndGet);
        service = Robolectric.buildService(NowPlayingService.class).create().get();
        service.onListenerConnected();
        // Runs the work that connecting posted to the main looper before sessions is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, NowPlayingService.sessions.size());
        assertEquals("com.example.player", NowPlayingLookup.findPlayerPackage(context));
        int afterConnect = changes.get();
        // Only a lower bound, since connecting may notify more than once; the pause check counts
        // from this value.
        assertTrue(afterConnect >= 1);

        // The player pauses: its callback republishes the state and the listeners hear of it.
        shadowOf(controller).setPlaybackState(state(PlaybackState.STATE_PAUSED));
        // The shadow setter only changes what getPlaybackState returns; this call fires the
        // registered callback, which must notify exactly once more.
        shadowOf(controller).executeOnPlaybackStateChanged(state(PlaybackState.STATE_PAUSED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(afterConnect + 1, changes.get());
        // With its only session paused, the lookup finds no playing player and returns null.
        assertNull(NowPlayingLookup.findPlayerPackage(context));

        // The session goes away: it is dropped from the tracked list.
        shadowOf(controller).executeOnSessionDestroyed();
        shadowOf(Looper.getMainLooper()).idle();
        // The destroyed-session callback removes the controller, leaving the tracked list empty.
        assertEquals(0, NowPlayingService.sessions.size());
    }
}
