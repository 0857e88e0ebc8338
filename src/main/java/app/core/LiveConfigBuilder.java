// Mutable settings for playing a live stream: the target, lowest and highest offsets from the live edge, in ms; C.TIME_UNSET (-9223372036854775807) leaves one to the stream.
package app.core;

public final class LiveConfigBuilder {
    /** The offset from the live edge that playback aims for, in ms. */
    public long startTime = -9223372036854775807L;
    /** The smallest allowed offset from the live edge, in ms. */
    public long endTime = -9223372036854775807L;
    /** The largest allowed offset from the live edge, in ms. */
    public long byteCount = -9223372036854775807L;
}
