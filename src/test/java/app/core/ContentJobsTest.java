/*
 * Runs the news, weather and lyrics loaders against a fresh local content stub for each test. The
 * stub is started before each test and stopped after it. Background work is awaited with waitFor,
 * which also runs main-looper tasks so callbacks posted there can fire. The news test saves a feed
 * URL, refreshes and reads the cache. The weather test checks parsed JSON and an error message.
 * The lyrics test seeds the translation cache and checks the lines delivered.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import content.ContentStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Lyrics, weather and news of the content part, against the local content stub. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentJobsTest {
    /**
     * Replaced before each test, so no stubbed paths or recorded requests carry over.
     */
    private ContentStub stub;

    @Before
    public void start() throws Exception {
        stub = new ContentStub(0);
    }

    @After
    public void stop() {
        stub.stop();
    }

    /**
     * Polls every 20 ms. After each sleep it runs pending main-looper tasks, so results delivered
     * on the main thread arrive. It fails after 10 seconds.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** A custom RSS feed is set, refreshed in the background and read back from the cache. */
    @Test
    public void newsFromCustomFeed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The item title holds &amp; and the description holds escaped HTML. The cached title must
        // come back decoded as "First & foremost".
        stub.put("/feed.xml", "application/rss+xml", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Local</title>"
                + "<item><title>First &amp; foremost</title><link>http://127.0.0.1/a</link><description>&lt;p&gt;Body one&lt;/p&gt;</description></item>"
                + "<item><title>Second</title><link>http://127.0.0.1/b</link></item></channel></rss>");
        NewsRepository.setCustomUrl(context, stub.url("/feed.xml"));
        assertEquals("custom", NewsRepository.getPresetId(context));
        boolean[] done = new boolean[1];
        // The callback returns Unit.INSTANCE because it is a Kotlin function type called from
        // Java.
        NewsRepository.refresh(context, true, () -> {
            done[0] = true;
            return Unit.INSTANCE;
        });
        waitFor(() -> done[0]);
        List items = NewsRepository.loadCachedItems(context);
        assertEquals(2, items.size());
        NewsHeadline first = (NewsHeadline) items.get(0);
        assertEquals("First & foremost", first.title);
        assertEquals("http://127.0.0.1/a", first.link);
        // The first recorded request line shows that the refresh fetched the saved custom URL.
        assertTrue(stub.requests.get(0).startsWith("GET /feed.xml"));
    }

    /** The weather JSON is fetched; an error status names the host and the code. */
    @Test
    public void weatherJsonAndErrorStatus() throws Exception {
        stub.put("/v1/forecast", "application/json", "{\"current\":{\"temperature_2m\":-3.5,\"weather_code\":71}}");
        JSONObject json = WeatherLoader.fetchJson(stub.url("/v1/forecast?latitude=55.75&longitude=37.62"));
        assertEquals(-3.5, json.getJSONObject("current").getDouble("temperature_2m"), 0.0);
        try {
            WeatherLoader.fetchJson(stub.url("/missing"));
            fail();
        } catch (IllegalStateException e) {
            // The message is the host, a colon, then "HTTP" and the status; 404 because "/missing"
            // was never stubbed.
            assertEquals("127.0.0.1: HTTP 404", e.getMessage());
        }
    }

    /** Lyrics already translated are delivered twice: as loaded, then with the translation. */
    @Test
    public void lyricsDeliveredThenTranslated() throws Exception {
        List lines = Arrays.asList(new LyricLine(1000, "Hello"), new LyricLine(2500, "World"));
        LoadResult loaded = new LoadResult("ok", lines, "Hello\nWorld", 0);
        // The cache key is the language, a newline, then the lyrics text as passed in LoadResult
        // ("Hello\nWorld"). The cache lock is held while the entry is added.
        synchronized (LyricsFetcher.lyricsCache) {
            LyricsFetcher.lyricsCache.put("ru\nHello\nWorld", Arrays.asList("Привет", "Мир"));
        }
        List<LoadResult> got = new ArrayList<>();
        LyricsFetcher.requestLyrics(loaded, "ru", value -> {
            got.add((LoadResult) value);
            return Unit.INSTANCE;
        });
        waitFor(() -> !got.isEmpty());
        LoadResult translated = got.get(0);
        // The delivered result keeps one entry for each loaded line.
        assertEquals(2, translated.lines.size());
        assertEquals("Мир", ((LyricLine) translated.lines.get(1)).text);
        // The second line's text is now the translation, while its 2500 ms time is unchanged.
        assertEquals(2500, ((LyricLine) translated.lines.get(1)).timeMs);
    }
}
