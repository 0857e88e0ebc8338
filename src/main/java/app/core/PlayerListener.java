/*
 * Defines a player event callback interface in which every method has an empty default body. An
 * implementer overrides only the events it needs and silently ignores the rest, so adding a method
 * here leaves existing implementations compiling. Each callback carries either the new value, a
 * reason code paired with values, or nothing at all.
 */
package app.core;

import java.util.List;

public interface PlayerListener {
    public default void onPlaybackSpeedChanged(PlaybackSpeed playbackSpeed) {
    }

    public default void onPlaybackConfigChanged(PlaybackConfig playbackConfig, int reason) {
    }

    public default void onTrackMetadataChanged(TrackMetadata trackMetadata) {
    }

    public default void onIsPlayingChanged(boolean isPlaying) {
    }

    public default void onAudioAttributesChanged(AudioAttributesHolder audioAttributes) {
    }

    /** Event 23: skipping silence in the audio was turned on or off. */
    public default void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
    }

    public default void onScaleChanged(Scale scale) {
    }

    public default void onStateChanged(int state) {
    }

    public default void onMediaInfoChanged(MediaInfo mediaInfo) {
    }

    public default void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
    }

    public default void onSortedItemsChanged(SortedItemList sortedItemList) {
    }

    /**
     * Separate from onMessageChanged below. Both take a Message2, and an implementer must override
     * whichever one its caller invokes.
     */
    public default void onMessage(Message2 message) {
    }

    public default void onFirstFrameRendered() {
    }

    public default void onTrackGroupsChanged(TrackGroups trackGroups) {
    }

    public default void onRepeatModeChanged(int repeatMode) {
    }

    /**
     * Both the old and the new position are passed along with the int reason, so a listener can
     * compare them without tracking positions itself.
     */
    public default void onPositionDiscontinuity(int reason, PlaybackPosition oldPosition, PlaybackPosition newPosition) {
    }

    public default void onIsLoadingChanged(boolean isLoading) {
    }

    public default void onSeekProcessed() {
    }

    public default void onShuffleModeChanged(boolean shuffleModeEnabled) {
    }

    public default void onListChanged(List list) {
    }

    public default void onDeviceDetailsChanged(DeviceDetails deviceDetails) {
    }

    public default void onDeviceVolumeChanged(int volume, boolean muted) {
    }

    /**
     * The reason comes first and the flag second, which is the reverse of the order a caller might
     * expect.
     */
    public default void onPlayWhenReadyChanged(int reason, boolean playWhenReady) {
    }

    public default void onVolumeChanged(float volume) {
    }

    public default void onIndexChanged(int index) {
    }

    public default void onMaxSeekToPreviousPositionChanged(int maxSeekToPreviousPositionMs) {
    }

    public default void onMessageChanged(Message2 message) {
    }

    public default void onSizeChanged(int width, int height) {
    }

    /** The size of the video output. */
    public default void onCuesChanged(Scale videoSize) {
    }

    public default void onTracksChanged(TrackGroups tracks) {
    }

    /** A playback error; by default handed on to onPlayerError. */
    public default void onPlaybackParametersChanged(Message2 error) {
        onPlayerError(error);
    }

    public default void onPlayerError(Message2 error) {
    }

    public default void onPlaybackStateChanged(int playbackState) {
    }

    /** The first frame of a new video output was rendered. */
    public default void onSkipSilenceEnabledChanged() {
    }

    /** A batch of events was delivered. */
    public default void onRenderedFirstFrame() {
    }

    public default void onAudioSessionIdChanged(int audioSessionId) {
    }

    public default void onMediaMetadataChanged(TrackMetadata mediaMetadata) {
    }

    public default void onDeviceInfoChanged(DeviceInfo deviceInfo) {
    }

    public default void onCues(List cues) {
    }
}
