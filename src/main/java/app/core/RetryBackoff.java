/*
 * Tracks retry timing for failing work. The first failure is kept, a deadline opens once no shared
 * work is active, and after that deadline passes the kept failure is thrown with later ones
 * attached as suppressed. The other constructors and the SeekableReader methods reuse the same four
 * untyped fields for different data: seek metadata, a pending position and a table of positions.
 */
package app.core;

import android.os.SystemClock;

import app.core.Util;

public final class RetryBackoff implements SeekableReader {
    public Object lastError;
    public Object owner;
    public long deadlineMs;
    public long nextAttemptMs;

    public RetryBackoff(int offset, long startMs) {
        StringUtils2.checkState((Exception) this.lastError == null);
        this.deadlineMs = startMs;
        // The first attempt is placed offset ms after startMs; for example, offset 10 and startMs
        // 1000 give 1010.
        this.nextAttemptMs = offset + startMs;
    }

    /**
     * Example: the first failure at time 1000, with SharedState.activeCount at zero, sets the
     * deadline to 1200 and the next attempt to 1050. A failure at 1210 throws the first error with
     * the new one suppressed.
     */
    public final void recordFailure(Exception error) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (((Exception) this.lastError) == null) {
            this.lastError = error;
        }
        // While shared work is active the deadline stays unset, so failures keep rescheduling and
        // this method never throws.
        if (this.deadlineMs == -9223372036854775807L) {
            ((Model) this.owner).config.getClass();
            boolean busy = false;
            synchronized (SharedState.lock) {
                if (SharedState.activeCount > 0) {
                    busy = true;
                }
            }
            if (!busy) {
                this.deadlineMs = elapsedRealtime + 200;
            }
        }
        long deadline = this.deadlineMs;
        // Throwing clears the kept error, the deadline and the next attempt, so the next failure
        // starts a fresh cycle.
        if (deadline != -9223372036854775807L && elapsedRealtime >= deadline) {
            Exception pending = (Exception) this.lastError;
            if (pending != error) {
                pending.addSuppressed(error);
            }
            Exception toThrow = (Exception) this.lastError;
            this.lastError = null;
            this.deadlineMs = -9223372036854775807L;
            this.nextAttemptMs = -9223372036854775807L;
            throw sneakyThrow(toThrow);
        }
        this.nextAttemptMs = elapsedRealtime + 50;
    }

    @Override
    public final PlaybackSource getSeekMap() {
        // Requires deadlineMs to be something other than -1, and reads lastError as SeekMetadata.
        StringUtils2.checkState(this.deadlineMs != -1L);
        return new SegmentedSeekMap((SeekMetadata) this.lastError, this.deadlineMs, (byte) 1);
    }

    @Override
    public final long read(StreamInput streamInput) {
        long pending = this.nextAttemptMs;
        if (pending >= 0) {
            this.nextAttemptMs = -1L;
            // Hands the pending position out once, encoded as -(pending + 2): a pending 10 returns
            // -12, a pending 0 returns -2, and nothing pending returns -1.
            return -(pending + 2);
        }
        return -1L;
    }

    @Override
    public final void startSeek(long timeUs) {
        long[] positions = (long[]) ((ContextWrapper2) this.owner).data;
        // Takes the entry of the owner's long[] data at the index returned by Util.findFloorIndex for timeUs;
        // read then returns it once.
        this.nextAttemptMs = positions[Util.findFloorIndex(positions, timeUs, true)];
    }

    public RetryBackoff(Model model) {
        this.owner = model;
        // Starts with no deadline and no scheduled attempt, so the first recordFailure decides
        // both.
        this.deadlineMs = -9223372036854775807L;
        this.nextAttemptMs = -9223372036854775807L;
    }

    public RetryBackoff() {
    }

    public RetryBackoff(String key, byte[] bytes, long start, long end) {
        this.lastError = key;
        this.owner = bytes;
        this.deadlineMs = start;
        this.nextAttemptMs = end;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
