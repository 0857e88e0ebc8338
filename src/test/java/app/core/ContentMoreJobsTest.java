package app.core;

import static app.core.ContentJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import content.ContentStub;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import ru.brivotra.launcher.AerialActivity;
import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.NowPlayingService;

/** The hub, the calendar, the photo wallpaper, the online gallery and the screensaver. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentMoreJobsTest {
    /**
     * Fresh local server for each test, created in start() and stopped in stop(); tests register
     * paths with put and read the request lines it received from requests.
     */
    private ContentStub stub;
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Captured when the test instance is built, before start() swaps in the loopback-only
     * selector, so stop() can put it back and the replacement does not leak into other test
     * classes in the same JVM.
     */
    private final java.net.ProxySelector proxies = java.net.ProxySelector.getDefault();

    @Before
    public void start() throws Exception {
        stub = new ContentStub(0);
        // Installed before every test so no test depends on a real outside host.
        outsideHostsFail();
    }

    /** Outside hosts (weather by IP) fail at once; 127.0.0.1 goes direct. */
    public static void outsideHostsFail() {
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override
            public List<java.net.Proxy> select(java.net.URI uri) {
                return List.of("127.0.0.1".equals(uri.getHost()) ? java.net.Proxy.NO_PROXY
                        : new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", 1)));
            }

            // Left empty: a failed proxy connection needs no bookkeeping here, the caller's own
            // error is enough.
            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException e) {
            }
        });
    }

    @After
    public void stop() {
        stub.stop();
        java.net.ProxySelector.setDefault(proxies);
        // The screensaver test puts a fake playing track into this static list, so it is emptied
        // here to keep that track out of later tests.
        NowPlayingService.sessions = java.util.Collections.emptyList();
    }

    /**
     * Reads a whole file from the /media/ classpath folder; a missing resource makes
     * getResourceAsStream return null and the read fail with NullPointerException.
     */
    private static byte[] media(String name) throws Exception {
        try (InputStream in = ContentMoreJobsTest.class.getResourceAsStream("/media/" + name)) {
            return in.readAllBytes();
        }
    }

    /** An iCal feed is fetched from the saved URL; a weekly event recurs, a cancelled one and past ones drop. */
    @Test
    public void calendarEventsFromIcalUrl() throws Exception {
        // iCal UTC timestamp form for DTSTART, filled from the current clock so every event in the
        // feed sits at a fixed distance from now.
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        // soon is one hour ahead; weekAgo is seven days back plus two hours, so its weekly repeat
        // falls two hours from now, after soon, which fixes the order of the two kept events.
        String soon = utc.format(now + 3_600_000L), weekAgo = utc.format(now - 7 * 86_400_000L + 7_200_000L);
        // Lines end in CRLF. Meet's summary has an escaped comma, Weekly's summary is folded onto
        // a continuation line beginning with a space (unfolding drops one space, giving "Weekly
        // stand-up"), Gone is cancelled and Past began a day ago with no rule.
        stub.put("/cal.ics", "text/calendar", "BEGIN:VCALENDAR\r\n"
                + "BEGIN:VEVENT\r\nSUMMARY:Meet\\, talk\r\nDTSTART:" + soon + "\r\nEND:VEVENT\r\n"
                + "BEGIN:VEVENT\r\nSUMMARY:Weekly\r\n  stand-up\r\nDTSTART:" + weekAgo + "\r\nRRULE:FREQ=WEEKLY\r\nEND:VEVENT\r\n"
                + "BEGIN:VEVENT\r\nSUMMARY:Gone\r\nDTSTART:" + soon + "\r\nSTATUS:CANCELLED\r\nEND:VEVENT\r\n"
                + "BEGIN:VEVENT\r\nSUMMARY:Past\r\nDTSTART:" + utc.format(now - 86_400_000L) + "\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");
        // Saved with spaces around it; the next assertion expects them trimmed.
        CalendarSync.saveUrl(context, "  " + stub.url("/cal.ics") + " ");
        assertEquals(stub.url("/cal.ics"), CalendarSync.getSavedUrl(context));
        // The refresh runs in the background with a null callback, so the test waits for the
        // refreshing flag to drop before reading what it stored.
        CalendarSync.refreshEvents(context, null);
        waitFor(() -> !CalendarSync.refreshing);
        JSONArray events = new JSONArray(context.getSharedPreferences("calendar", 0).getString("events", "[]"));
        // Of four events two survive: Gone is cancelled and Past lies behind now with no
        // recurrence.
        assertEquals(2, events.length());
        assertEquals("Meet, talk", events.getJSONObject(0).getString("title"));
        assertEquals("Weekly stand-up", events.getJSONObject(1).getString("title"));
        // The series began 7 days minus 2 hours ago, so its next occurrence is now + 7,200,000 ms;
        // the one-second tolerance absorbs the milliseconds the iCal format drops.
        assertEquals(now + 7_200_000L, events.getJSONObject(1).getLong("start"), 1000);
        assertEquals(2, CalendarSync.cachedEvents.size());
        // The saved URL was fetched with a GET as the first request the stub saw.
        assertTrue(stub.requests.get(0).startsWith("GET /cal.ics"));
        // The home takes the next event when its widgets refresh (the calendar refresh's callback).
        context.getSharedPreferences("home", 0).edit().putBoolean("showCalendar", true).commit();
        // Cleared after the direct write so the home reads showCalendar as true.
        Prefs.cache.clear();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Called directly; the home takes the earliest cached event, Meet, which starts an hour
        // before the weekly repeat.
        home.refreshHomeWidgets();
        assertEquals("Meet, talk", home.calendarEvent.title);
        Prefs.cache.clear();
    }

    /** A Monday-and-Wednesday series begun on a Wednesday lists next Monday's meeting on the Saturday before. */
    @Test
    public void weeklyByDayEventListsNextWeeksEarlierDay() throws Exception {
        // Parser state passed into processIcsLine by reference and updated one feed line at a
        // time.
        BooleanHolder inEvent = new BooleanHolder(), cancelled = new BooleanHolder();
        Holder summary = new Holder(), start = new Holder(), end = new Holder(), rule = new Holder();
        java.util.ArrayList<Object> events = new java.util.ArrayList<>();
        for (String line : new String[]{"BEGIN:VEVENT", "SUMMARY:Planning", "DTSTART:20250108T090000Z", "RRULE:FREQ=WEEKLY;BYDAY=MO,WE", "END:VEVENT"}) {
            // The fixed now is a Saturday noon UTC; the series started on a Wednesday with
            // BYDAY=MO,WE. This week's Wednesday has passed, so the next occurrence is the Monday
            // at 09:00 UTC: 1736596800000 + 45 h (162,000,000 ms) = 1736758800000.
            CalendarSync.processIcsLine(inEvent, summary, start, end, rule, cancelled, 1736596800000L, events, line); // Sat 2025-01-11 12:00Z
        }
        // The event is emitted on END:VEVENT, once, with its next occurrence as start.
        assertEquals(1, events.size());
        assertEquals(1736758800000L, ((org.json.JSONObject) events.get(0)).getLong("start")); // Mon 2025-01-13 09:00Z
    }

    /** The hub refresh stops at the activation check; the cached snapshot is read back as cards. */
    @Test
    public void hubStopsAtActivationAndReadsCachedSnapshot() throws Exception {
        Object[] got = new Object[1];
        // With no activation stored, refresh hands FALSE to the callback and sends no request; the
        // callback returns Unit.INSTANCE to fit its function type.
        HubCache.refresh(context, value -> {
            got[0] = value;
            return Unit.INSTANCE;
        }, 0);
        // The answer arrives through the main looper, so it is idled before got[0] is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.FALSE, got[0]);
        assertTrue(stub.requests.isEmpty());

        // Written by hand: the profile name has spaces around it, renewUrl is blank, the second
        // new episode has an empty title and the continue item carries lastSeenMs.
        assertTrue(HubCache.writeCachedJson(context, "{\"ok\":true,\"updatedAt\":5,\"profile\":{\"name\":\" Ann \",\"premiumUntilMs\":99,\"renewUrl\":\" \"},"
                + "\"newEpisodes\":[{\"title\":\"Show\",\"intentUri\":\"x://1\",\"episodeLabel\":\"S1E2\",\"voicesText\":\"Studio\"},{\"title\":\"\",\"intentUri\":\"x://2\"}],"
                + "\"continue\":[{\"title\":\"Film\",\"intentUri\":\"x://3\",\"lastSeenMs\":7}]}"));
        HubCache.snapshot = null; // a snapshot cached by an earlier test in this JVM
        CloudData[] data = new CloudData[1];
        // Loaded on a separate thread that is joined before the asserts, so data[0] is complete
        // when read.
        Thread loader = new Thread(() -> data[0] = HubCache.getSnapshot(context));
        loader.start();
        loader.join();
        // The name is trimmed, the blank renewUrl leaves botUrl at its fixed value, the untitled
        // episode is dropped and voicesText becomes the episode description after a fixed prefix.
        assertEquals("Ann", data[0].profile.name);
        assertEquals(99, data[0].profile.premiumUntilMs);
        assertEquals("https://t.me/acmetv_bot", data[0].profile.botUrl);
        assertEquals(1, data[0].newEpisodes.size());
        assertEquals("Озвучка: Studio", ((ReeloItem) data[0].newEpisodes.get(0)).description);
        // lastWatchedAt maps each continue item's intentUri to its lastSeenMs.
        assertEquals(7L, data[0].lastWatchedAt.get("x://3"));
        // Reset so later tests start without this snapshot.
        HubCache.reset(context);
    }

    /** A picked online wallpaper is saved, downloaded into online_walls once and decoded. */
    @Test
    public void onlineWallpaperPickedSavedAndDecoded() throws Exception {
        stub.put("/full.png", "image/png", media("dot.png"));
        // Only the full-size path is served by the stub; the decode below is what fetches it.
        OnlineWallpaper wall = new OnlineWallpaper("online:wh_abc", "Lake", stub.url("/thumb.png"), stub.url("/full.png"), "wallhaven");
        OnlineWallpapers.saveWallpaper(context, wall);
        assertEquals("Lake", OnlineWallpapers.getSavedTitle(context, "online:wh_abc"));
        // An id with no saved title falls back to a generic label.
        assertEquals("Онлайн-обои", OnlineWallpapers.getSavedTitle(context, "online:other"));
        // The first decode downloads the full image into online_walls under the id with its colon
        // turned into an underscore plus .img, then decodes it sampled for a 1920x1080 target.
        Bitmap bitmap = OnlineWallpapers.decodeSampled(context, "online:wh_abc", 1920, 1080);
        assertNotNull(bitmap);
        assertTrue(new File(context.getFilesDir(), "online_walls/online_wh_abc.img").isFile());
        assertTrue(stub.requests.stream().anyMatch(r -> r.startsWith("GET /full.png")));
        // A path the stub doesn't serve gives null rather than an exception.
        assertNull(OnlineWallpapers.downloadText(stub.url("/missing")));
    }

    /** With time-of-day rotation the slot's own photo is chosen and decoded; the glass gets its blur. */
    @Test
    public void photoWallpaperByTimeOfDayWithGlassBlur() throws Exception {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Mirrors the slots the app is expected to use: hours 5-10 morning, 11-16 day, 17-20
        // evening, the rest night; hour 18, for example, gives evening.
        String slot = hour >= 5 && hour < 11 ? "morning" : hour >= 11 && hour < 17 ? "day" : hour >= 17 && hour < 21 ? "evening" : "night";
        File dir = new File(context.getFilesDir(), "phone");
        dir.mkdirs();
        Files.write(new File(dir, "pic.png").toPath(), media("dot.png"));
        // Only the current slot has a photo, and backgroundPhoto names a different file, so the
        // chooser must prefer the slot's own entry.
        context.getSharedPreferences("home", 0).edit().putString("wallRotation", "tod").putString("wallFor:" + slot, "phone:pic.png")
                .putString("backgroundPhoto", "phone:other.png").putString("bg", "scene").commit();
        Prefs.cache.clear();
        // Built but not set up, so the glass manager is wired by hand and must exist before
        // WallpaperBackground is built on this host.
        MainActivity host = Robolectric.buildActivity(MainActivity.class).get();
        host.glass = new GlassManager(host);
        WallpaperBackground background = new WallpaperBackground(host, new ImageView(context), new LauncherCallback(host, (byte) 0), null);
        assertEquals("phone:pic.png", background.chooseSource());
        // The phone: prefix resolves to the file written under files/phone.
        Bitmap bitmap = background.resolveBitmap("phone:pic.png", "");
        assertNotNull(bitmap);
        // Set directly because the bitmap was not loaded through the background's own path.
        background.baseBitmap = bitmap;
        // Undimming hands the base bitmap to the glass, whose blur appears asynchronously, hence
        // the wait.
        background.setDimmed(false);
        waitFor(() -> host.glass.blurredBitmap != null);
        // For this small source the blurred copy comes out at 320 by 180.
        assertEquals(320, host.glass.blurredBitmap.getWidth());
        assertEquals(180, host.glass.blurredBitmap.getHeight());
        Prefs.cache.clear();
    }

    /** The screensaver shows its clock and the playing track's whole title; volume keys pass, other keys close it, a manual start closes only on OK/back. */
    @Test
    public void screensaverShowsClockAndClosesOnInput() throws Exception {
        // A controller over a real session token whose package, state and metadata are set through
        // its shadow, so it reads as a playing track.
        MediaController track = new MediaController(context, new MediaSession(context, "player").getSessionToken());
        shadowOf(track).setPackageName("com.example.player");
        shadowOf(track).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0L, 1f).build());
        shadowOf(track).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Northern Lights")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Aurora").build());
        NowPlayingService.sessions = List.of(track);
        java.text.SimpleDateFormat clock = new java.text.SimpleDateFormat("H:mm");
        // Clock text taken before the start; with the text taken after, it brackets the minute the
        // saver can draw.
        String before = clock.format(new java.util.Date());
        AerialActivity shown = Robolectric.buildActivity(AerialActivity.class).setup().get();
        assertNotNull(shown.saver);
        // The title, longer than the artist, is as wide as its text beside the music bars.
        waitFor(() -> findText(shown.saver.musicRow, "Northern Lights"));
        ShadowLooper.idleMainLooper();
        // Takes the music row's second child, that group's first child, and its second child as
        // the title view.
        TextView title = (TextView) ((ViewGroup) ((ViewGroup) shown.saver.musicRow.getChildAt(1)).getChildAt(0)).getChildAt(1);
        // The title's width must cover its measured text, so it is not cut to the shorter artist's
        // width.
        assertTrue(title.getWidth() >= title.getPaint().measureText("Northern Lights"));
        // The clock shows the minute it was drawn in: the one before the start or after it.
        String after = clock.format(new java.util.Date());
        // A leading zero is also accepted, since the H:mm pattern writes 9:05 where the saver may
        // show 09:05.
        assertTrue(findText(shown.saver, before) || findText(shown.saver, "0" + before)
                || findText(shown.saver, after) || findText(shown.saver, "0" + after));

        // A second saver, not set up; getDecorView creates its window views so keys can be
        // dispatched to it.
        AerialActivity saver = Robolectric.buildActivity(AerialActivity.class).get();
        saver.getWindow().getDecorView();
        saver.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(saver.isFinishing());
        // A D-pad key down alone leaves it open; the matching key up closes it and is reported
        // handled.
        saver.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertFalse(saver.isFinishing());
        assertTrue(saver.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT)));
        assertTrue(saver.isFinishing());

        // Started with the manual extra, which changes which keys close it.
        AerialActivity manual = Robolectric.buildActivity(AerialActivity.class,
                new Intent(context, AerialActivity.class).putExtra("manual", true)).get();
        manual.getWindow().getDecorView();
        // In manual mode a D-pad release leaves it open; only OK or back closes it, back here.
        manual.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        assertFalse(manual.isFinishing());
        manual.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(manual.isFinishing());
    }

    /** The screensaver's weather effect runs again when its view comes back to the window. */
    @Test
    public void weatherEffectRestartsWhenReattached() {
        AerialActivity shown = Robolectric.buildActivity(AerialActivity.class).setup().get();
        WeatherView weather = shown.saver.weatherView;
        // These arguments start an animated effect, as the next assert shows.
        weather.setWeather(61, true, true);
        assertTrue(weather.animating);
        ViewGroup parent = (ViewGroup) weather.getParent();
        // Detaching stops the animation and reattaching restarts it without another setWeather.
        parent.removeView(weather);
        assertFalse(weather.animating);
        parent.addView(weather);
        assertTrue(weather.animating);
    }

    /** On the home's photo background (blur on by default) the wallpaper reaches the glass, which blurs it. */
    @Test
    public void theHomesPhotoWallpaperIsBlurredForTheGlass() throws Exception {
        Prefs.cache.clear();
        // A fully set-up home with default settings; its wallpaper load ends in a blur the test
        // waits for.
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> host.glass.blurredBitmap != null);
        // Identity, not equality: the glass holds the very bitmap the wallpaper shows.
        assertTrue(host.glass.wallpaperRef.get() == host.wallpaper.baseBitmap);
        Prefs.cache.clear();
    }

    /** The home's start reads the wallpaper and video catalogue ahead (BackgroundTask4 11). */
    @Test
    public void theHomesStartWarmsTheCatalogue() throws Exception {
        // Dialog caches and the preference cache are emptied first so the warm-up has to happen
        // during this start.
        DialogFactory.trimCaches();
        Prefs.cache.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The loader marks itself initialized once the home's start has read the catalogue ahead.
        waitFor(() -> WallpaperLoader.initialized.get());
        // The warmed catalogue holds two videos in the category passed here.
        assertEquals(2, new WallpaperLoader(context).filterVideos("Города").size());
        Prefs.cache.clear();
    }

    /**
     * Depth-first search of a view tree for a TextView whose text contains the given text,
     * returning on the first hit.
     */
    private static boolean findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
