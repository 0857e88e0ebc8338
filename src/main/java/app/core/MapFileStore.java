/*
 * Keeps a cache index of RangeLock entries in a file that is replaced through a backup copy, and
 * reloads it into a key map and an id-to-key SparseArray. load reads a versioned header, an
 * optional encrypted body, each entry and a trailing hash sum, and wipes everything unless the sum
 * matches and the file ends right there. The cache calls onRemove and onUpdate to set the shared
 * dirty flag. storeIncremental writes only while that flag is set, and storeFully always rewrites
 * the whole index and clears the flag on success. load must run before any change marks the store
 * dirty.
 */
package app.core;

import android.util.SparseArray;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.HashMap;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stores cache entries in an index file that is written through a backup copy.
 */
public final class MapFileStore implements MediaParser {

    /**
     * Files older than this format store a single length per entry instead of full metadata;
     * readEntry and computeEntryHash branch on it.
     */
    private static final int VERSION_2 = 2;

    /**
     * Version written by storeFully and the highest one load accepts.
     */
    private static final int VERSION = VERSION_2;

    public static final Timestamp DEFAULT_TIMESTAMP = new Timestamp(0);

    public final Object cipher;
    public final Object key;

    public final Object files;
    /**
     * Output wrapper reused across storeFully calls: it is created on the first write and reset
     * onto each new stream after that.
     */
    public Object writer;
    /**
     * Set by onRemove and onUpdate, and cleared only after a complete successful write.
     */
    public boolean dirty;

    public MapFileStore(File file) {
        cipher = null;
        key = null;
        ContextWrapper2 files = new ContextWrapper2();
        files.baseFile = file;
        // The backup sits next to the index with a .bak suffix, and load prefers it over the main
        // file.
        files.backupFile = new File(file.getPath() + ".bak");
        this.files = files;
    }

    public MapFileStore(Cipher cipher, SecretKeySpec key, ContextWrapper2 files, CloseAwareOutputStream writer, boolean dirty) {
        this.cipher = cipher;
        this.key = key;
        this.files = files;
        this.writer = writer;
        this.dirty = dirty;
    }

    @Override
    public void onRemove(RangeLock rangeLock, boolean neverStored) {
        this.dirty = true;
    }

    @Override
    public void onUpdate(RangeLock rangeLock) {
        this.dirty = true;
    }

    @Override
    public void delete() {
        ContextWrapper2 files = (ContextWrapper2) this.files;
        ((File) files.baseFile).delete();
        ((File) files.backupFile).delete();
    }

    @Override
    public boolean exists() {
        ContextWrapper2 files = (ContextWrapper2) this.files;
        return ((File) files.baseFile).exists() || ((File) files.backupFile).exists();
    }

    @Override
    public void load(HashMap map, SparseArray sparseArray) {
        // Reading into the maps while unsaved changes exist would overwrite them, so load requires
        // a clean store.
        StringUtils2.checkState(!dirty);
        Cipher cipher = (Cipher) this.cipher;
        ContextWrapper2 files = (ContextWrapper2) this.files;
        File baseFile = (File) files.baseFile;
        File backupFile = (File) files.backupFile;

        if (!baseFile.exists() && !backupFile.exists()) {
            return;
        }

        DataInputStream input = null;
        boolean valid = false;
        try {
            // A leftover backup means the last write did not finish; restore it.
            if (backupFile.exists()) {
                // The main file may be half written, so it is dropped before the backup takes its
                // name.
                baseFile.delete();
                backupFile.renameTo(baseFile);
            }
            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(baseFile));
            input = new DataInputStream(inputStream);
            int version = input.readInt();
            // An unknown version leaves valid false, so the index is deleted below rather than
            // misread.
            if (version >= 0 && version <= VERSION) {
                int flags = input.readInt();
                // Bit 1 of flags marks an encrypted body; such a file is readable only when a
                // cipher was supplied, and otherwise it is treated as invalid.
                if ((flags & 1) == 0 || cipher != null) {
                    if ((flags & 1) != 0) {
                        // The 16-byte IV follows the flags in plain form, and everything after it
                        // is read through the cipher.
                        byte[] iv = new byte[16];
                        input.readFully(iv);
                        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
                        try {
                            SecretKeySpec key = (SecretKeySpec) this.key;
                            String ignored = Util.TAG;
                            cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
                        } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
                            // A key or IV the cipher rejects is a setup error, not a damaged file,
                            // so it is not swallowed with the IOExceptions below.
                            throw new IllegalStateException(e);
                        }
                        input = new DataInputStream(new CipherInputStream(inputStream, cipher));
                    }
                    int count = input.readInt();
                    int hashSum = 0;
                    for (int i = 0; i < count; i++) {
                        RangeLock range = readEntry(version, input);
                        map.put(range.key, range);
                        sparseArray.put(range.rangeId, range.key);
                        // Hashes use the file's own version, so older files verify the same way
                        // they were written; int overflow wraps identically on both sides.
                        hashSum += computeEntryHash(range, version);
                    }
                    int storedHashSum = input.readInt();
                    // Any byte left after the sum also marks the file invalid.
                    boolean isEof = input.read() == -1;
                    valid = storedHashSum == hashSum && isEof;
                }
            }
        } catch (IOException e) {
            // An unreadable index is discarded below.
        } finally {
            if (input != null) {
                Util.closeQuietly(input);
            }
        }
        if (valid) {
            return;
        }
        // On any failure both in-memory maps and both files are cleared, leaving an empty cache
        // that the next storeFully recreates.
        map.clear();
        sparseArray.clear();
        baseFile.delete();
        backupFile.delete();
    }

    @Override
    public void initialize(long id) {
    }

    @Override
    public void storeIncremental(HashMap cachedSpans) throws IOException {
        if (!dirty) {
            return;
        }
        storeFully(cachedSpans);
    }

    @Override
    public void storeFully(HashMap cachedSpans) throws IOException {
        ContextWrapper2 files = (ContextWrapper2) this.files;
        DataOutputStream output = null;
        try {
            // startWrite supplies the stream for the new index, and the backup is deleted only
            // once that write has been closed.
            AtomicOutputStream outputStream = files.startWrite();
            CloseAwareOutputStream writer = (CloseAwareOutputStream) this.writer;
            if (writer == null) {
                this.writer = new CloseAwareOutputStream(outputStream);
            } else {
                writer.reset(outputStream);
            }
            output = new DataOutputStream((CloseAwareOutputStream) this.writer);
            output.writeInt(VERSION);

            int flags = 0; // no cipher

            output.writeInt(flags);

            // Layout: version, flags, entry count, then per entry its id, UTF key and metadata,
            // and finally the sum of entry hashes, which matches what load expects.
            output.writeInt(cachedSpans.size());
            int hashSum = 0;
            Iterator iterator = cachedSpans.values().iterator();
            while (iterator.hasNext()) {
                RangeLock range = (RangeLock) iterator.next();
                output.writeInt(range.rangeId);
                output.writeUTF(range.key);
                MetadataCodec.writeMetadata(range.owner, output);
                hashSum += computeEntryHash(range, VERSION);
            }
            output.writeInt(hashSum);
            // Deleting the backup only after close succeeds means a failed write never removes it
            // before the new index is complete.
            output.close();
            ((File) files.backupFile).delete();
        } catch (Throwable e) {
            // On failure the stream is closed quietly and the error rethrown; dirty stays set, so
            // a later store tries again.
            Util.closeQuietly(output);
            throw e;
        }
        String ignored = Util.TAG;
        dirty = false;
    }

    /**
     * Combines id, key and metadata with the 31-multiplier scheme. For rangeId 1 and a key hash of
     * 10, the partial result is 31*1+10 = 41, and then 31*41 plus the metadata part.
     */
    public static int computeEntryHash(RangeLock data, int version) {
        int result = data.rangeId;
        result = 31 * result + data.key.hashCode();

        if (version < VERSION_2) {
            long length = ContentLengthHolder.getContentLength(data.owner);
            // Older entries fold the 64-bit length into an int by XOR-ing its high and low halves.
            result = 31 * result + (int) (length ^ (length >>> 32));
        } else {
            result = 31 * result + data.owner.hashCode();
        }

        return result;
    }

    /**
     * Reads one entry as storeFully writes it; for files older than VERSION_2 it reads a long
     * length and wraps it in metadata under the exo_len key.
     */
    public static RangeLock readEntry(int version, DataInputStream input) throws IOException {
        int rangeId = input.readInt();
        String key = input.readUTF();

        HeaderMap metadata;
        if (version < VERSION_2) {
            long length = input.readLong();
            ContextWrapper2 builder = new ContextWrapper2((byte) 4);
            builder.putLong(length, "exo_len");
            metadata = HeaderMap.EMPTY.withChanges(builder);
        } else {
            metadata = MetadataCodec.readMetadata(input);
        }
        return new RangeLock(rangeId, key, metadata);
    }
}
