// Mutable builder of LiveConfiguration, the live playback settings of a media item: three times in ms
// (targetOffsetMs, minOffsetMs, maxOffsetMs) and two playback speeds (minPlaybackSpeed,
// maxPlaybackSpeed), each unset until a caller gives it.
package app.core;

public final class LiveConfigurationBuilder {
    public long targetOffsetMs;
    public long minOffsetMs;
    public long maxOffsetMs;
    public float minPlaybackSpeed;
    public float maxPlaybackSpeed;

    public LiveConfigurationBuilder() {
        this.targetOffsetMs = -9223372036854775807L;
        this.minOffsetMs = -9223372036854775807L;
        this.maxOffsetMs = -9223372036854775807L;
        this.minPlaybackSpeed = -3.4028235E38f;
        this.maxPlaybackSpeed = -3.4028235E38f;
    }

    /** For LiveConfiguration.buildUpon(), which sets every field itself. */
    public LiveConfigurationBuilder(int unused) {
        this();
    }
}
