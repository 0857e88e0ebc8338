/*
 * A timed SCTE-35 splice command: a splice insert (its splice time, the play position that time
 * maps to, and its components), a time signal (kind 2), or a private command (kind 0: its
 * identifier and the section's PTS adjustment).
 */
package app.core;

import java.util.Collections;
import java.util.List;

public final class TimestampMetadata extends SpliceCommand {
    public final long ptsTime;
    public final long playbackPositionUs;
    public final List components;
    /** 1 splice insert, 2 time signal, 0 private command. */
    public final byte kind;

    public TimestampMetadata(long ptsTime, long playbackPositionUs, List components) {
        this.ptsTime = ptsTime;
        this.playbackPositionUs = playbackPositionUs;
        this.components = Collections.unmodifiableList(components);
        this.kind = 1;
    }

    public TimestampMetadata(long ptsTime, long playbackPositionUs, byte kind) {
        this.ptsTime = ptsTime;
        this.playbackPositionUs = playbackPositionUs;
        this.components = Collections.emptyList();
        this.kind = kind;
    }

    /**
     * Reads a splice_time(): when its time_specified flag is set, the 33-bit PTS plus the section's
     * PTS adjustment (modulo 2^33); otherwise TIME_UNSET.
     */
    public static long timestampOf(long ptsAdjustment, BufferReader data) {
        long first = data.readUnsignedByte();
        if ((first & 0x80) == 0) {
            return -9223372036854775807L;
        }
        long pts = ((first & 1) << 32) | data.readUnsignedInt();
        return (pts + ptsAdjustment) & 0x1FFFFFFFFL;
    }
}
