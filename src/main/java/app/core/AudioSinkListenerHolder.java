/*
 * An audio output's hold on its listeners: eventHandler delivers the output's events (stream
 * events of an offloaded AudioTrack among them) to them. AudioTracks are released on a shared
 * executor; pendingReleaseCount counts the releases still running, under releaseLock, and the
 * last one shuts the executor down.
 */
package app.core;

import java.util.concurrent.ExecutorService;

public final class AudioSinkListenerHolder {
    public static final Object releaseLock = new Object();
    public static int pendingReleaseCount;
    public static ExecutorService releaseExecutor;

    public final PlaybackHandler eventHandler;

    public AudioSinkListenerHolder(PlaybackHandler eventHandler) {
        this.eventHandler = eventHandler;
    }
}
