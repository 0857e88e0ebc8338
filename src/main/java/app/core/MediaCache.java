// The disk cache: pieces (spans) of resources, named by key, stored as files in one folder and
// indexed in a database; an evictor removes the least recently used spans past its size limit.
package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.ConditionVariable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class MediaCache {
    public final File cacheDir;
    public final CacheEvictor evictor;
    public final CacheDatabaseProvider database;
    public final HashMap<String, List<CachedSpan>> spansByKey = new HashMap<>();
    public final HashMap<String, Long> contentLengths = new HashMap<>();
    public long nextFileId;

    public MediaCache(File cacheDir, CacheEvictor evictor, CacheDatabaseProvider database) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        this.database = database;
        ConditionVariable initialized = new ConditionVariable();
        new CacheInitThread(this, initialized).start();
        // Returns once the init thread holds the lock; every synchronized call waits for the index.
        initialized.block();
    }

    /** Reads the index; span rows whose file is gone are dropped and files without a row deleted. */
    public synchronized void loadIndex() {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        SQLiteDatabase db = database.getWritableDatabase();
        HashSet<String> indexed = new HashSet<>();
        try (Cursor cursor = db.query("cache_spans", new String[] {"file", "cache_key", "position", "length", "last_touch"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                File file = new File(cacheDir, cursor.getString(0));
                if (!file.isFile() || file.length() != cursor.getLong(3)) {
                    db.delete("cache_spans", "file = ?", new String[] {cursor.getString(0)});
                    continue;
                }
                indexed.add(file.getName());
                addSpan(new CachedSpan(cursor.getString(1), cursor.getLong(2), cursor.getLong(3), file, cursor.getLong(4)));
            }
        }
        try (Cursor cursor = db.query("cache_lengths", new String[] {"cache_key", "length"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                contentLengths.put(cursor.getString(0), cursor.getLong(1));
            }
        }
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!indexed.contains(file.getName())) {
                    file.delete();
                }
            }
        }
    }

    private void addSpan(CachedSpan span) {
        List<CachedSpan> spans = spansByKey.get(span.key);
        if (spans == null) {
            spans = new ArrayList<>();
            spansByKey.put(span.key, spans);
        }
        spans.add(span);
        String name = span.file.getName();
        int dot = name.indexOf('.');
        try {
            nextFileId = Math.max(nextFileId, Long.parseLong(dot < 0 ? name : name.substring(0, dot)) + 1);
        } catch (NumberFormatException e) {
            // A file named otherwise does not take part in numbering.
        }
        evictor.addSpan(this, span);
    }

    /** A new file for the bytes of key from position on; commitFile adds it once written. */
    public synchronized File startFile(String key, long position) {
        // Makes room for at least one more byte before a write begins.
        evictor.trimTo(this, 1);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return new File(cacheDir, (nextFileId++) + ".span");
    }

    /** Adds the written file as the span of key starting at position; an empty file is deleted. */
    public synchronized void commitFile(String key, long position, File file) {
        long length = file.length();
        if (length == 0) {
            file.delete();
            return;
        }
        CachedSpan span = new CachedSpan(key, position, length, file, System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put("file", file.getName());
        values.put("cache_key", key);
        values.put("position", position);
        values.put("length", length);
        values.put("last_touch", span.lastTouch);
        database.getWritableDatabase().insertWithOnConflict("cache_spans", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        addSpan(span);
    }

    /** Deletes span's file and forgets it; the evictor calls this to free space. */
    public synchronized void removeSpan(CachedSpan span) {
        List<CachedSpan> spans = spansByKey.get(span.key);
        if (spans != null && spans.remove(span) && spans.isEmpty()) {
            spansByKey.remove(span.key);
        }
        if (evictor.spans.remove(span)) {
            evictor.currentSize -= span.length;
        }
        span.file.delete();
        database.getWritableDatabase().delete("cache_spans", "file = ?", new String[] {span.file.getName()});
    }

    /** The span of key that holds the byte at position, marked as just used; null when not cached. */
    public synchronized CachedSpan getSpan(String key, long position) {
        List<CachedSpan> spans = spansByKey.get(key);
        if (spans == null) {
            return null;
        }
        for (CachedSpan span : spans) {
            if (span.contains(position)) {
                // Re-sorted in the evictor, which orders by last use.
                evictor.spans.remove(span);
                span.lastTouch = System.currentTimeMillis();
                evictor.spans.add(span);
                ContentValues values = new ContentValues();
                values.put("last_touch", span.lastTouch);
                database.getWritableDatabase().update("cache_spans", values, "file = ?", new String[] {span.file.getName()});
                return span;
            }
        }
        return null;
    }

    /** Deletes every span of key and forgets its length, so the resource is fetched afresh. */
    public synchronized void removeResource(String key) {
        List<CachedSpan> spans = spansByKey.get(key);
        if (spans != null) {
            for (CachedSpan span : new ArrayList<>(spans)) {
                removeSpan(span);
            }
        }
        if (contentLengths.remove(key) != null) {
            database.getWritableDatabase().delete("cache_lengths", "cache_key = ?", new String[] {key});
        }
    }

    /** The whole length of key's resource, or -1 when not known. */
    public synchronized long getContentLength(String key) {
        Long length = contentLengths.get(key);
        return length == null ? -1 : length;
    }

    public synchronized void setContentLength(String key, long length) {
        contentLengths.put(key, length);
        ContentValues values = new ContentValues();
        values.put("cache_key", key);
        values.put("length", length);
        database.getWritableDatabase().insertWithOnConflict("cache_lengths", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
