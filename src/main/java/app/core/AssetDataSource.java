/*
 * Data source that streams a file from the app's assets. open maps the request URI to an asset
 * path, opens it, skips to the requested offset and records how many bytes may be read. read hands
 * out bytes up to that budget, and close releases the stream and signals the end of the transfer.
 * Calls must go open, then read, then close. Checked failures are rethrown through sneakyThrow,
 * and I/O errors become WrappedException with a numeric code.
 */
package app.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class AssetDataSource extends BaseDataSource {
    public final AssetManager assets;
    /**
     * A value of -1 means the length is unknown, and reads are then bounded only by the caller's
     * buffer length.
     */
    public long bytesRemaining;
    public InputStream stream;
    public Uri uri;
    /**
     * Set only after a successful open, so close calls transferEnded only for a transfer that
     * transferStarted announced.
     */
    public boolean opened;

    public AssetDataSource(Context context) {
        super(false);
        assets = context.getAssets();
    }

    @Override
    public final void close() {
        try {
            uri = null;
            try {
                InputStream inputStream = stream;
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                throw new WrappedException(e, 2000);
            } finally {
                // Runs in finally, so the stream reference and opened flag are cleared even when
                // closing the stream throws.
                stream = null;
                if (opened) {
                    opened = false;
                    transferEnded();
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final long open(DataRequest dataSpec) {
        try {
            try {
                Uri uri = dataSpec.uri;
                long offset = dataSpec.offset;
                this.uri = uri;
                String path = uri.getPath();
                path.getClass();
                // "/android_asset/" is 15 characters, so "/android_asset/img/a.png" becomes
                // "img/a.png". A plain leading slash is dropped too, turning "/x.mp4" into
                // "x.mp4".
                String str = "/android_asset/";
                if (path.startsWith(str)) {
                    path = path.substring(15);
                } else if (path.startsWith("/")) {
                    path = path.substring(1);
                }
                transferInitializing();
                // Mode 1 is AssetManager.ACCESS_RANDOM.
                InputStream open = assets.open(path, 1);
                stream = open;
                // If skip covers fewer bytes than the offset, open fails with code 2008 and
                // bytesRemaining is never set.
                if (open.skip(offset) < offset) {
                    throw new WrappedException(null, 2008);
                }
                long j = dataSpec.length;
                if (j != -1) {
                    bytesRemaining = j;
                } else {
                    // With no requested length, available() is used as the length.
                    // Integer.MAX_VALUE is treated as unknown and stored as -1.
                    long available = stream.available();
                    long length = available;
                    bytesRemaining = available;
                    if (length == 2147483647L) {
                        bytesRemaining = -1L;
                    }
                }
            } catch (WrappedException e) {
                throw e;
            } catch (IOException e2) {
                // A FileNotFoundException maps to code 2005; any other IOException maps to 2000.
                throw new WrappedException(e2, e2 instanceof FileNotFoundException ? 2005 : 2000);
            }
            opened = true;
            transferStarted(dataSpec);
            return bytesRemaining;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final Uri getUri() {
        return uri;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws WrappedException {
        // A zero-length request returns 0 even at end of data. Only a non-empty request with
        // bytesRemaining at 0 returns -1.
        if (length == 0) {
            return 0;
        }
        long remaining = bytesRemaining;
        if (remaining == 0) {
            return -1;
        }
        try {
            long toRead = length;
            if (remaining != -1) {
                // The read is capped by the remaining budget. With 100 bytes left and a 4096-byte
                // request, at most 100 are read.
                toRead = Math.min(remaining, toRead);
            }
            InputStream inputStream = stream;
            String str = Util.TAG;
            int read = inputStream.read(buffer, offset, (int) toRead);
            // A -1 from the stream leaves the counters alone and is passed straight to the caller.
            if (read != -1) {
                long left = bytesRemaining;
                if (left != -1) {
                    bytesRemaining = left - read;
                }
                bytesTransferred(read);
            }
            return read;
        } catch (IOException e) {
            throw new WrappedException(e, 2000);
        }
    }

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
