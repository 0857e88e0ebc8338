/*
 * Lets callers read a source's duration and playing state and open it through open; a source
 * counts as not live unless it overrides isLive.
 */
package app.core;

// Источник воспроизведения для управления им извне.
public interface PlaybackSource {
    long getDurationUs();
    boolean isPlaying();
    default boolean isLive() {
        return false;
    }

    ItemPair open(long playbackRateMinOverride);
}
