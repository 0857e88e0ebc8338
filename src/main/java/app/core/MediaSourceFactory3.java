/*
 * Creates StreamMediaSource instances for playback configs. All sources from this factory share
 * one MultiTask, one AudioSinkOwner and one DialogFactory, which the constructor builds. Each call
 * gets its own session sink from the AudioSinkOwner.
 */
package app.core;

import java.util.Objects;

public final class MediaSourceFactory3 implements MediaSourceFactory2 {
    public final PresenterFactory presenterFactory;
    public final MultiTask multiTask;
    public final AudioSinkOwner audioSinkOwner;
    public final DialogFactory dialogFactory;

    public MediaSourceFactory3(PresenterFactory presenterFactory, ExtractorHost extractorHost) {
        this.presenterFactory = presenterFactory;
        this.multiTask = new MultiTask(extractorHost, (byte) 20);
        this.audioSinkOwner = new AudioSinkOwner((byte) 7);
        this.dialogFactory = new DialogFactory((byte) 19);
    }

    @Override
    public final View2 createMediaSource(PlaybackConfig config) {
        // Throws NullPointerException when the config has no entry, before any session is
        // created.
        Objects.requireNonNull(config.entry);
        SessionEventSink sessionSink = this.audioSinkOwner.createSession(config);
        DialogFactory dialogFactory = this.dialogFactory;
        PresenterFactory presenterFactory = this.presenterFactory;
        MultiTask multiTask = this.multiTask;
        return new StreamMediaSource(config, presenterFactory, multiTask, sessionSink, dialogFactory, null);
    }
}
