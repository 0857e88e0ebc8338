/*
 * Tests how TV-provider rows become home content. TvProvider is registered under the
 * android.media.tv authority and answers every query from the static TABLES map. Before each test,
 * setUp grants READ_TV_LISTINGS and installs PKG with a leanback launcher activity. One test reads
 * channels and programs through Config.queryAllChannels and checks the merged order, sections and
 * year. The other reads the Watch Next program through WatchNextTask and checks its derived
 * minutes and progress. It then stores a dismissal in the watchnext_dismissed preferences and
 * expects the program to drop off.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The Reelo rows and the Watch Next shelf are read from the TV provider
 * (android.media.tv), here a small provider holding one channel, its preview programs and a
 * Watch Next program of the Reelo app.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class TvProviderJobsTest {
    /**
     * Package name written into every row's package_name column and installed in setUp; the second
     * test also builds the dismissal key from it.
     */
    static final String PKG = "ru.reelo.androidtv";
    /**
     * Each table is a header row of column names at index 0, followed by data rows in the same
     * column order, and query walks it by that layout. The second preview program has browsable 0
     * and an empty release_date; the first test expects two items in all, so this program must not
     * reach the rows. The engagement time is computed once, at class load, as one minute before
     * that moment.
     */
    static final Map<String, Object[][]> TABLES = Map.of(
            "channel", new Object[][]{{"_id", "package_name", "display_name"}, {7L, PKG, "Новинки"}},
            "preview_program", new Object[][]{{"_id", "package_name", "channel_id", "title", "intent_uri", "browsable", "weight", "release_date"},
                    {1L, PKG, 7L, "Дюна", "reelo://watch/11#Intent;end", 1, 5L, "2021-09-15"},
                    {2L, PKG, 7L, "Скрытый", "reelo://watch/12#Intent;end", 0, 9L, ""}},
            "watch_next_program", new Object[][]{{"_id", "package_name", "title", "intent_uri", "browsable", "last_playback_position_millis", "duration_millis", "last_engagement_time_utc_millis", "short_description", "poster_art_uri"},
                    {3L, PKG, "Сериал", "reelo://watch/21#Intent;end", 1, 600000L, 3000000L, System.currentTimeMillis() - 60000L, "Вторая серия", "https://127.0.0.1/21.jpg"}});

    /** The TV provider: each table answers with the asked columns of its rows. */
    public static class TvProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // The first path segment of the URI names the table, so a URI whose path starts with
            // preview_program reads that table. Selection, its arguments and the sort order are
            // ignored, so every row of every package comes back and any filtering is left to the
            // code under test.
            Object[][] table = TABLES.get(uri.getPathSegments().get(0));
            MatrixCursor cursor = new MatrixCursor(projection);
            // Starts at 1 to skip the header row.
            for (int r = 1; r < table.length; r++) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                // RowBuilder.add(column, value) ignores values whose column is not in the
                // projection, so the cursor carries only the asked columns; an asked column
                // missing from the table stays null.
                for (int c = 0; c < table[0].length; c++) row.add((String) table[0][c], table[r][c]);
            }
            return cursor;
        }
        /**
         * Read-only provider: type lookups and the three writes change nothing and report no
         * result.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers TvProvider under the android.media.tv authority, so resolver queries for
        // TV-provider URIs reach TvProvider.query.
        Robolectric.buildContentProvider(TvProvider.class).create("android.media.tv");
        shadowOf(app).grantPermissions("android.permission.READ_TV_LISTINGS");
        // PKG gets a MAIN activity with the leanback launcher and default categories, so a query
        // for leanback launcher activities resolves to it.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        pm.installPackage(info);
        ComponentName main = new ComponentName(PKG, PKG + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void reeloRowsComeFromChannelsAndPrograms() {
        // app.core.Config is written out in full because the simple name Config belongs to the
        // Robolectric annotation import. The Watch Next program is expected first, in the section
        // «Продолжить просмотр». The visible preview program comes next, under its channel's
        // display name, and the non-browsable one is absent.
        ReeloState state = new app.core.Config(app).queryAllChannels();
        assertEquals(PKG, state.source);
        assertEquals(2, state.items.size());
        ReeloItem continued = (ReeloItem) state.items.get(0);
        assertEquals("Сериал", continued.title);
        assertEquals("Продолжить просмотр", continued.section);
        ReeloItem preview = (ReeloItem) state.items.get(1);
        assertEquals("Дюна", preview.title);
        assertEquals("Новинки", preview.section);
        // The expected year is the leading 2021 of release_date 2021-09-15.
        assertEquals("2021", preview.year);
    }

    @Test
    public void watchNextShelfListsTheProgramAndHonoursDismissal() {
        WatchNextSnapshot snapshot = (WatchNextSnapshot) new WatchNextTask(app, (byte) 4).getValue();
        assertEquals(1, snapshot.items.size());
        WatchNextItem item = (WatchNextItem) snapshot.items.get(0);
        assertEquals("Сериал", item.title);
        // Minutes left: (3 000 000 − 600 000) ms / 60 000 = 40.
        assertEquals(40, item.minutesLeft);
        // Progress is 600 000 / 3 000 000 = 0.2; the range allows for float rounding.
        assertTrue(item.progress > 0.19f && item.progress < 0.21f);

        // Dismissed up to its last engagement: the program stays off the shelf.
        app.getSharedPreferences("watchnext_dismissed", 0).edit().putLong(PKG + "|" + item.intentUri, item.engagedAt).commit();
        // The key is PKG, a bar and the program's intent URI, and the value is its engagement
        // time. A new WatchNextTask is built so the fresh preference is read.
        assertEquals(0, ((WatchNextSnapshot) new WatchNextTask(app, (byte) 4).getValue()).items.size());
    }
}
