/*
 * Tests LibraryStore on the Robolectric application's preferences: favourite filtering with and
 * without a saved list, folder creation and membership, hidden apps, and sorting by a saved order.
 * Stores built on the same application read what an earlier store saved, so a new instance checks
 * persistence.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.ComponentName;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Folders, hidden apps, favourites and the saved order of the app library. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryStoreTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each entry's key is its package name, as the assertions on sorted keys show.
     */
    static AppEntry app(String pkg, String label) {
        return new AppEntry(new ComponentName(pkg, pkg + ".Main"), label, false, true);
    }

    final List<AppEntry> apps = Arrays.asList(app("com.example.a", "A"), app("com.google.android.youtube.tv", "YouTube"),
            app("ru.kinopoisk.tv", "Кинопоиск"), app("com.example.b", "B"));

    @Test
    public void defaultFavouritesPutKnownTvAppsFirstAndSkipHidden() {
        LibraryStore store = new LibraryStore(app);
        store.hiddenApps.add("com.example.b");
        // With no saved list (null), the known TV apps come first in a fixed order that does not
        // follow the input list, and the rest come after. The hidden com.example.b is left out.
        assertEquals(Arrays.asList("ru.kinopoisk.tv", "com.google.android.youtube.tv", "com.example.a"), store.filterApps(null, apps));
    }

    @Test
    public void savedFavouritesKeepInputsAndDropMissingOrHiddenApps() {
        LibraryStore store = new LibraryStore(app);
        store.hiddenApps.add("com.example.a");
        // The saved list is pipe-separated. The missing com.gone and the hidden com.example.a drop
        // out, and the input hdmi:1 stays though no app has that key. The repeated com.example.b
        // appears once.
        assertEquals(Arrays.asList("hdmi:1", "com.example.b"),
                store.filterApps("com.gone|hdmi:1|com.example.a|com.example.b|com.example.b", apps));
    }

    @Test
    public void folderNamesAreUniqueAndAnAppLivesInOneFolderAcrossRestarts() {
        LibraryStore store = new LibraryStore(app);
        AppFolder films = store.getOrCreateFolder("  Кино ");
        // Names are trimmed and compared without case, so «кино» returns the folder made as «
        // Кино ».
        assertSame(films, store.getOrCreateFolder("кино"));
        AppFolder games = store.getOrCreateFolder("Игры");
        store.addAppToFolder("ru.kinopoisk.tv", films.id);
        // Adding the app to a second folder moves it, so after reopening films is empty and «Игры»
        // holds it.
        store.addAppToFolder("ru.kinopoisk.tv", games.id);
        store.hiddenApps.add("com.example.b");
        // save() persists folders and hidden apps; the store built next reads them back.
        store.save();

        LibraryStore reopened = new LibraryStore(app);
        assertEquals("Игры", reopened.findFolderByApp("ru.kinopoisk.tv").name);
        assertEquals(0, reopened.findFolderById(films.id).keys.size());
        assertEquals(true, reopened.isHidden("com.example.b"));
        // A null folder id takes the app out of every folder.
        reopened.addAppToFolder("ru.kinopoisk.tv", null);
        assertNull(reopened.findFolderByApp("ru.kinopoisk.tv"));
    }

    @Test
    public void savedOrderSortsAppsAndUnplacedOnesFollowInTheirOrder() {
        // The root level's order is a JSON array under order:root. Apps not in it follow in their
        // input order, so YouTube precedes Кинопоиск.
        app.getSharedPreferences("library", 0).edit().putString("order:root", "[\"com.example.b\",\"com.example.a\"]").commit();
        List<AppEntry> sorted = new LibraryStore(app).sortByOrder(null, apps);
        assertEquals(Arrays.asList("com.example.b", "com.example.a", "com.google.android.youtube.tv", "ru.kinopoisk.tv"),
                Arrays.asList(sorted.get(0).key, sorted.get(1).key, sorted.get(2).key, sorted.get(3).key));
    }
}
