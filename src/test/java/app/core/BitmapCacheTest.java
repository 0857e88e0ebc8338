/*
 * Fills an LRU cache's byte budget and checks which entry is evicted. Also checks that a tiny
 * bitmap still counts as one unit in a cache of the kibibyte type.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The icon and wallpaper caches keep to their budget, counted in the unit their type names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BitmapCacheTest {
    @Test
    public void byteBudgetEvictsLeastRecentlyUsed() {
        BitmapCache cache = new BitmapCache(2 * 64 * 64 * 4, (byte) 0);
        cache.put("a", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        cache.put("b", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        // Reading "a" makes it the most recent. A third 16384-byte bitmap then passes the
        // 32768-byte budget and evicts "b".
        cache.get("a");
        cache.put("c", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        assertNull(cache.get("b"));
        assertEquals(2, cache.snapshot().size());
    }

    @Test
    public void kibibyteTypeCountsATinyBitmapAsOne() {
        BitmapCache cache = new BitmapCache((byte) 4);
        cache.put("tiny", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // A 4×4 ARGB_8888 bitmap is 64 bytes, less than one unit, yet it counts as 1, not 0.
        assertEquals(1, cache.size());
    }
}
