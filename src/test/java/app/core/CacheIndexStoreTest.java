/*
 * One store writes two entries to an index file, and a second store on the same file loads them
 * back with their ids, keys and metadata. Then one bit of the file's last byte is flipped, and a
 * third store loads nothing and leaves no file behind.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The media cache's index file: entries stored with their ids, keys and metadata come back the
// same from a new store on the same file; a damaged file is dropped with everything read from it.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CacheIndexStoreTest {
    @Test
    public void indexRoundTripsAndDamagedIndexIsDropped() throws Exception {
        File file = new File(Files.createTempDirectory("index").toFile(), "cached_content_index.exi");
        // Entry 1's owner metadata carries a content length of 123456, which is read back later
        // through ContentLengthHolder.
        HeaderMap withLength = HeaderMap.EMPTY.withChanges(new ContextWrapper2((byte) 4).putLong(123456L, "exo_len"));
        HashMap spans = new HashMap();
        spans.put("video-1", new RangeLock(1, "video-1", withLength));
        spans.put("video-2", new RangeLock(2, "video-2", HeaderMap.EMPTY));

        MapFileStore store = new MapFileStore(file);
        store.onUpdate((RangeLock) spans.get("video-1"));
        store.storeIncremental(spans);
        // Once storeIncremental has written the map, the store is no longer marked dirty.
        assertFalse(store.dirty);

        HashMap loaded = new HashMap();
        SparseArray ids = new SparseArray();
        new MapFileStore(file).load(loaded, ids);
        assertEquals(2, loaded.size());
        assertEquals("video-1", ids.get(1));
        assertEquals("video-2", ids.get(2));
        // Beyond the ids, the loaded owner must equal the stored one, so the metadata survives the
        // file round trip.
        assertEquals(withLength, ((RangeLock) loaded.get("video-1")).owner);
        assertEquals(123456L, ContentLengthHolder.getContentLength(((RangeLock) loaded.get("video-1")).owner));

        // XOR with 1 flips the lowest bit of the last byte, a one-bit change to the stored data.
        try (RandomAccessFile raw = new RandomAccessFile(file, "rw")) {
            raw.seek(raw.length() - 1);
            int last = raw.read();
            raw.seek(raw.length() - 1);
            raw.write(last ^ 1);
        }
        HashMap reloaded = new HashMap();
        SparseArray reloadedIds = new SparseArray();
        MapFileStore damaged = new MapFileStore(file);
        damaged.load(reloaded, reloadedIds);
        assertTrue(reloaded.isEmpty());
        assertEquals(0, reloadedIds.size());
        assertFalse(damaged.exists());
    }
}
