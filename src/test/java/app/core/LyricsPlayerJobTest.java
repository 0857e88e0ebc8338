/*
 * Runs the lyrics path end to end. A media session playing a track appears on the bento home's
 * music card, clicking the card opens the player dialog, and its lyrics button loads lyrics over
 * HTTPS. A custom ProxySelector routes the code's lrclib.net requests into a local tunnel to
 * ContentStub, whose self-made certificate names that host and is set up with trustOnly. The
 * default proxy selector and SSL factory are process-wide, so both are saved first and restored in
 * finally, along with the listeners, tunnel, stub and key file.
 */
package app.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import content.ContentStub;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.NowPlayingService;

/**
 * Lyrics: a playing session shows on the bento home's music card; the card opens the
 * player, whose lyrics button shows the lyrics fetched for the track from the content stand-in
 * (lrclib.net kept in the code's URL, tunnelled to the stand-in, whose certificate names it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LyricsPlayerJobTest {
    @Test
    public void musicCardOpensPlayerWithLyrics() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File keys = SmartHomeCloudJobTest.selfMadeKeys("lrclib.net");
        ContentStub stub = new ContentStub(0, keys.getPath(), "secret");
        stub.put("/api/get", "application/json", "{\"trackName\":\"Hello\",\"artistName\":\"Tester\",\"duration\":200,"
                + "\"plainLyrics\":\"First line\\nSecond line\",\"syncedLyrics\":\"[00:01.00]First line\\n[00:03.50]Second line\"}");
        ServerSocket tunnel = SmartHomeCloudJobTest.tunnelTo(stub.port());
        ProxySelector proxies = ProxySelector.getDefault();
        SSLSocketFactory tls = HttpsURLConnection.getDefaultSSLSocketFactory();
        NowPlayingService service = null;
        try {
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return List.of("lrclib.net".equals(uri.getHost())
                            ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), tunnel.getLocalPort()))
                            : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, java.io.IOException e) {
                }
            });
            SmartHomeCloudJobTest.trustOnly(keys);

            // Clearing Prefs.cache makes the values written next the ones read, not ones cached by
            // an earlier test.
            Prefs.cache.clear();
            Prefs.putString(context, "layout", "bento");
            Prefs.putBoolean(context, "musicLyrics", false);
            // A player app plays "Hello" by Tester.
            MediaSession session = new MediaSession(context, "player");
            MediaController controller = new MediaController(context, session.getSessionToken());
            shadowOf(controller).setPackageName("com.example.player");
            // The track plays at position 5000 ms and speed 1 with a 200000 ms duration. That
            // duration appears in seconds as duration=200 in the asserted request line.
            shadowOf(controller).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 5000L, 1f).build());
            shadowOf(controller).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Hello")
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, "Tester").putLong(MediaMetadata.METADATA_KEY_DURATION, 200000L).build());
            // The controller is added to the shadow session manager so NowPlayingService finds it
            // when its listener connects.
            shadowOf(context.getSystemService(MediaSessionManager.class)).addController(controller);
            service = Robolectric.buildService(NowPlayingService.class).create().get();
            service.onListenerConnected();

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The card is found by its content description, which starts with «Сейчас играет.»
            // followed by the title.
            View card = waitFor(activity.getWindow().getDecorView(), v -> String.valueOf(v.getContentDescription()).startsWith("Сейчас играет. Hello"));
            card.performClick();
            Dialog player = ShadowDialog.getLatestDialog();
            assertNotNull(player);
            View root = player.getWindow().getDecorView();
            assertNotNull(find(root, v -> v instanceof TextView && "Tester".equals(((TextView) v).getText().toString())));
            // The lyrics button is found by its tag "lyrics", not by text.
            find(root, v -> "lyrics".equals(v.getTag())).performClick();
            // The second line appearing as its own text view shows the lyrics were split into
            // lines.
            waitFor(root, v -> v instanceof TextView && "Second line".equals(((TextView) v).getText().toString()));
            // The request carries the artist, the title and the duration in seconds, in that
            // order.
            assertTrue(stub.requests.get(0).startsWith("GET /api/get?artist_name=Tester&track_name=Hello&duration=200"));
        } finally {
            // Disconnecting the listener and clearing the static listener list keeps this session
            // from reaching later tests.
            if (service != null) service.onListenerDisconnected();
            NowPlayingService.listeners.clear();
            ProxySelector.setDefault(proxies);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls);
            tunnel.close();
            stub.stop();
            keys.delete();
        }
    }

    /**
     * Idles the main looper and searches again every 20 ms for up to 10 seconds, then fails with
     * «not shown».
     */
    private static View waitFor(View root, java.util.function.Predicate<View> match) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            View found = find(root, match);
            if (found != null) return found;
            if (System.currentTimeMillis() > end) fail("not shown");
            Thread.sleep(20);
        }
    }

    private static View find(View view, java.util.function.Predicate<View> match) {
        // Only a visible view can match, yet children of hidden groups are still searched, so a
        // visible child of an invisible parent can match.
        if (view.getVisibility() == View.VISIBLE && match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }
}
