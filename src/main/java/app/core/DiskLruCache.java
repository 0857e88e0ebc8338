/*
 * Keeps a size-bounded cache of files in one directory, each file named by the hex digest of its
 * key. Writes go to a uniquely named .tmp file and are committed by a rename under the lock.
 * getFile applies a 14-day expiry and refreshes modification times on reads. An access-ordered
 * index of names, with totalSize, exists only after readEntries has scanned the directory once.
 * While that scan runs outside the lock, putEntry records changes in pendingEntries, and these are
 * replayed onto the scanned map. All index, size and counter state is guarded by lock.
 */
package app.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class DiskLruCache {
    public final File cacheDir;
    public final long maxSize;
    public final ThreadLocal digests;
    /**
     * Null until the first scan is installed. Keys are file names, in access order, and the eldest
     * is evicted first.
     */
    public LinkedHashMap entries;
    /**
     * Non-null only while a scan is in progress; it collects puts and removals made meanwhile.
     */
    public LinkedHashMap pendingEntries;
    /**
     * Sum of the FileEntry sizes in entries; meaningful only once entries is set.
     */
    public long totalSize;
    /**
     * writeCount and pendingBytes count commits since the last trim and decide when a scan or trim
     * is due.
     */
    public int writeCount;
    public long pendingBytes;
    public final Object lock;

    public DiskLruCache(File dir, long maxBytes, int defMask) {
        // When defMask has the 2 bit set, maxBytes is ignored and the limit becomes 48 MiB
        // (50331648 bytes).
        long sizeVal = (defMask & 2) != 0 ? 48 * 1024 * 1024L : maxBytes;
        this.cacheDir = dir;
        this.maxSize = sizeVal;
        this.digests = ThreadLocal.withInitial(new Sha256Supplier());
        this.lock = new Object();
    }

    /**
     * Returns the cached file for key, or null if it is missing or expired. A missing file also
     * drops its index entry.
     */
    public final File getFile(String key) {
        String name = hashKey(key);
        File f = new File(this.cacheDir, name);
        if (!f.isFile()) {
            synchronized (lock) {
                AbstractMap entries = this.entries;
                // The file is checked again under the lock, so a commit that lands between the two
                // checks keeps its index entry.
                if (entries != null && entries.containsKey(name) && !f.isFile()) {
                    this.putEntry(name, null);
                }
            }
            return null;
        } else {
            long now = System.currentTimeMillis();
            long age = now - f.lastModified();
            // Expiry is re-checked under the lock before deleting.
            if (age > 14L * 24 * 60 * 60 * 1000) {
                synchronized (lock) {
                    if (now - f.lastModified() > 14L * 24 * 60 * 60 * 1000) {
                        // The entry is dropped only if the file is really gone, whether deleted
                        // here or already absent.
                        if (f.delete() || !f.exists()) {
                            this.putEntry(name, null);
                        }
                        return null;
                    }
                }
            }

            // The modification time is rewritten at most about once a minute per file, so expiry
            // counts from recent use without a metadata write on every read. Failures are ignored.
            if (age > 60 * 1000L) {
                try {
                    f.setLastModified(now);
                } catch (Throwable ignore) {
                }
            }

            synchronized (lock) {
                LinkedHashMap entries = this.entries;
                if (entries != null) {
                    // Access-ordered map: the lookup marks the entry as recently used.
                    FileEntry e = (FileEntry) entries.get(name);
                }
            }

            return f;
        }
    }

    /**
     * Writes each digest byte as two lowercase hex characters, high nibble first; for example byte
     * 0xA7 gives "a7". The name is twice the digest length.
     */
    public final String hashKey(String key) {
        MessageDigest digest = (MessageDigest) this.digests.get();
        byte[] bytes = digest.digest(key.getBytes(Charsets.UTF_8));
        char[] chars = new char[bytes.length * 2];
        int index = 0;

        for (byte b : bytes) {
            int i = index * 2;
            chars[i] = "0123456789abcdef".charAt((b & 255) >>> 4);
            chars[i + 1] = "0123456789abcdef".charAt(b & 15);
            index++;
        }

        return new String(chars);
    }

    /**
     * Walks map from its eldest entry and deletes files until totalSize is within maxSize. An
     * entry whose file cannot be deleted stays and is skipped. totalSize is floored at 0. The
     * counters are reset even when nothing was evicted. Callers hold lock.
     */
    public final void trimToSize(LinkedHashMap map) {
        Iterator iter = map.entrySet().iterator();

        while (this.totalSize > this.maxSize && iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            FileEntry fe = (FileEntry) entry.getValue();
            if (fe.getFile().delete() || !fe.getFile().exists()) {
                this.totalSize = MathUtils2.max(this.totalSize - fe.getSize(), 0L);
                iter.remove();
            }
        }

        this.writeCount = 0;
        this.pendingBytes = 0L;
    }

    /**
     * Renames temp to its final name and records it. On a failed rename it returns null and leaves
     * temp for the caller to delete.
     */
    public final File commitFile(String name, File temp, long size) {
        File target = new File(this.cacheDir, name);
        synchronized (lock) {
            if (!temp.renameTo(target)) {
                return null;
            }

            this.writeCount++;
            this.pendingBytes += size;
            LinkedHashMap cur = this.entries;
            // The index is built from disk once enough writes have piled up without one.
            boolean needBuild = cur == null && this.pendingEntries == null && (this.writeCount >= 16 || this.pendingBytes >= this.maxSize / 4L);
            // Only the thread that creates pendingEntries runs the scan; others see it non-null
            // and skip it. With maxSize 48 MiB, 16 commits or 12 MiB of commits trigger it.
            if (needBuild) {
                this.pendingEntries = new LinkedHashMap();
            }

            this.putEntry(name, new FileEntry(target, size));
            // A trim needs the cache to be over budget plus either 8 commits, maxSize/8 new bytes,
            // or an overshoot beyond maxSize/8. For example, with a 48 MiB limit a total of 55 MiB
            // passes 54 MiB and trims at once.
            if (cur != null && this.totalSize > this.maxSize && (this.writeCount >= 8 || this.pendingBytes >= this.maxSize / 8L || this.totalSize > this.maxSize + this.maxSize / 8L)) {
                this.trimToSize(cur);
            }

            if (!needBuild) {
                return target;
            }
        }

        // The scan runs without the lock so that other reads and writes continue; their index
        // changes go to pendingEntries.
        Object result;
        try {
            result = this.readEntries();
        } catch (Throwable error) {
            result = StringUtils2.failure(error);
        }
        // A failed or null scan, such as on an unlistable directory, leaves entries null. Because
        // the counters keep growing, a later commit starts the scan again.
        Pair2 snapshot = (Pair2) (Result2.isFailure(result) ? null : result);
        synchronized (lock) {
            LinkedHashMap pending = this.pendingEntries;
            this.pendingEntries = null;
            if (snapshot != null) {
                this.entries = (LinkedHashMap) snapshot.getFirst();
                this.totalSize = ((Number) snapshot.getSecond()).longValue();
                // Replaying after the scanned map is installed lets changes made during the scan,
                // removals included, override what the scan saw. putEntry subtracts any size the
                // scan already counted, so no file is counted twice.
                if (pending != null) {
                    for (Map.Entry entry : (Set<Map.Entry>) pending.entrySet()) {
                        this.putEntry((String) entry.getKey(), (FileEntry) entry.getValue());
                    }
                }

                this.trimToSize((LinkedHashMap) snapshot.getFirst());
                return target;
            }
        }

        return target;
    }

    /**
     * A null entry means removal, and re-inserting a name moves it to the most recent end. With
     * neither an index nor a scan in progress the change is dropped, because the next scan reads
     * the disk anyway. Callers hold lock.
     */
    public final void putEntry(String name, FileEntry entry) {
        LinkedHashMap current = this.entries;
        if (current == null) {
            LinkedHashMap pending = this.pendingEntries;
            if (pending != null) {
                pending.remove(name);
                pending.put(name, entry);
            }
        } else {
            FileEntry old = (FileEntry) current.remove(name);
            if (old != null) {
                this.totalSize -= old.getSize();
            }

            if (entry != null) {
                current.put(name, entry);
                this.totalSize += entry.getSize();
            }
        }
    }

    public final void removeFile(String key) {
        String name = this.hashKey(key);
        synchronized (lock) {
            File f = new File(this.cacheDir, name);
            if (f.delete() || !f.exists()) {
                this.putEntry(name, null);
            }
        }
    }

    /**
     * Builds an access-ordered map of file name to FileEntry, plus the total byte count. Returns
     * null if the directory cannot be listed.
     */
    public final Pair2 readEntries() {
        LinkedHashMap map = new LinkedHashMap(64, 0.75F, true);
        long now = System.currentTimeMillis();
        File[] files = this.cacheDir.listFiles();
        if (files == null) {
            return null;
        } else {
            ArrayList collected = new ArrayList(files.length);

            // Skips non-files; deletes .tmp files older than 10 minutes.
            for (File file : files) {
                if (file.isFile()) {
                    long modified = file.lastModified();
                    String fileName = file.getName();
                    if (StringUtils3.endsWithIgnoreCase(fileName, ".tmp")) {
                        if (now - modified > 10 * 60 * 1000L) {
                            try {
                                file.delete();
                            } catch (Throwable ignore) {
                            }
                        }
                    } else {
                        collected.add(BrightnessPairFactory.of(file, Long.valueOf(modified)));
                    }
                }
            }

            // Each pair carries the file's modification time for comparator mode 3. The sorted
            // order becomes insertion order, and so the first eviction order.
            if (collected.size() > 1) {
                Sorter.sort(new SortComparator2((byte) 3), collected);
            }

            long total = 0L;

            for (Iterator iterator = collected.iterator(); iterator.hasNext(); ) {
                Pair2 pair = (Pair2) iterator.next();
                File file = (File) pair.component1();
                long length = file.length();
                map.put(file.getName(), new FileEntry(file, length));
                total += length;
            }

            return BrightnessPairFactory.of(map, Long.valueOf(total));
        }
    }

    /**
     * Data larger than 5 MiB or than maxSize is skipped without notice. An error before the temp
     * file is named abandons the write. After that, any error or failed commit deletes the temp
     * file.
     */
    public final void putBytes(String key, byte[] data) {
        File dir = this.cacheDir;
        if (data.length <= 5 * 1024 * 1024 && data.length <= this.maxSize) {
            File temp = null;

            label47:
            {
                String name;
                File t;
                try {
                    dir.mkdirs();
                    name = this.hashKey(key);
                    t = new File(dir, name + "." + Thread.currentThread().getId() + "." + System.nanoTime() + ".tmp");
                } catch (Throwable ignore) {
                    break label47;
                }

                try {
                    FileUtils.writeBytes(t, data);
                    if (this.commitFile(name, t, data.length) == null) {
                        temp = t;
                    }
                } catch (Throwable ignore) {
                    temp = t;
                }
            }

            if (temp != null) {
                temp.delete();
            }
        }
    }

    /**
     * Copies input in 32 KiB chunks up to min(maxBytes, maxSize) bytes. It commits only if the
     * stream ended within that limit, produced at least one byte, and passes isComplete when one
     * is given. Otherwise the temp file is deleted and null is returned.
     */
    public final File putStream(String key, InputStream input, long maxBytes, JpegEndChecker isComplete) {
        File dir = this.cacheDir;
        long effective = Math.min(maxBytes, this.maxSize);
        if (effective <= 0L) return null;
        String name = this.hashKey(key);
        File temp = null;
        Object result;

        try {
            dir.mkdirs();
            temp = new File(dir, name + "." + Thread.currentThread().getId() + "." + System.nanoTime() + ".tmp");
            FileOutputStream fos = new FileOutputStream(temp);
            long total = 0L;
            boolean tooLarge = false;
            try {
                byte[] buf = new byte[32768];
                while (true) {
                    int n = input.read(buf);
                    if (n < 0) {
                        fos.flush();
                        break;
                    }

                    total += (long) n;
                    // Going over the limit stops reading at once. With a limit of 100 and reads of
                    // 60 then 50, the total of 110 stops the copy and the partial file is
                    // discarded.
                    if (total > effective) {
                        tooLarge = true;
                        break;
                    }

                    fos.write(buf, 0, n);
                }
            } catch (Throwable copyError) {
                // The file stream is closed before the error is rethrown. The outer catch then
                // turns any error into a null result.
                CloseableUtils.closeAndSuppress(fos, copyError);
                throw copyError;
            }

            CloseableUtils.closeAndSuppress(fos, null);
            result = null;
            if (!tooLarge && total > 0L && (isComplete == null || (Boolean) isComplete.invoke(temp, total))) {
                result = this.commitFile(name, temp, total);
                if (result != null) {
                    temp = null;
                }
            }
        } catch (Throwable error) {
            result = StringUtils2.failure(error);
        }

        if (temp != null) {
            temp.delete();
        }

        return (File) (Result2.isFailure(result) ? null : result);
    }
}
