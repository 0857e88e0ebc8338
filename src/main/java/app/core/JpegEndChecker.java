/*
 * Decides whether a file is complete. The length must match any expected length, a file that
 * starts with the JPEG start marker must have the end marker within its last 64 bytes, and the
 * work must be neither cancelled nor interrupted. Any read failure counts as incomplete.
 */
package app.core;

import java.io.File;
import java.io.RandomAccessFile;

public final class JpegEndChecker implements BiAction {
    public final long expectedLength;
    public final Config config;

    public JpegEndChecker(long expectedLength, Config config) {
        this.expectedLength = expectedLength;
        this.config = config;
    }

    @Override
    public final Object invoke(Object fileArg, Object lengthArg) {
        File file = (File) fileArg;
        long longValue = ((Long) lengthArg).longValue();
        long j = this.expectedLength;
        // A negative expectedLength turns off the length match.
        if (j >= 0 && longValue != j) {
            return Boolean.FALSE;
        }
        boolean complete = false;
        // Files shorter than 2 bytes are never complete.
        if (longValue >= 2) {
            try {
                RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
                boolean isJpeg;
                boolean foundEnd = false;
                try {
                    int first = randomAccessFile.read();
                    int second = randomAccessFile.read();
                    isJpeg = first == 255 && second == 216;
                    if (isJpeg) {
                        // The tail excludes the two header bytes: a 10-byte file reads bytes 2 to
                        // 9. A tail under 2 bytes cannot hold the marker, so such a JPEG counts as
                        // incomplete.
                        int min = (int) Math.min(longValue - 2, 64L);
                        if (min >= 2) {
                            randomAccessFile.seek(longValue - min);
                            byte[] tail = new byte[min];
                            randomAccessFile.readFully(tail);
                            // Search the tail backwards for the end-of-image marker 0xFFD9.
                            for (int i = min - 2; -1 < i; i--) {
                                // Java bytes are signed, so 0xFF reads as -1 and 0xD9 as -39.
                                if (tail[i] == -1 && tail[i + 1] == -39) {
                                    foundEnd = true;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Throwable error) {
                    // The error is rethrown to the outer catch, which turns it into false.
                    CloseableUtils.closeFinally(randomAccessFile, error);
                    throw error;
                }
                randomAccessFile.close();
                // Files without the JPEG start marker are not checked further.
                complete = !isJpeg || foundEnd;
            } catch (Throwable ignored) {
                complete = false;
            }
        }
        if (complete) {
            Config tvChannelRepository = this.config;
            // A complete file still yields false if the thread is interrupted or config.shutdown
            // is set.
            if (!Thread.currentThread().isInterrupted() && !tvChannelRepository.shutdown) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
}
