/*
 * Forwards one field of a PlaybackInfo snapshot to a PlayerListener, used as a Callback applied to
 * each listener. The byte type chosen at construction decides which listener method is called and
 * which snapshot fields are passed. The same instance can therefore be applied to many listeners,
 * and each receives an identical notification.
 */
package app.core;

public final class ApplySettingAction implements Callback {

    public final byte type;

    public final PlaybackInfo playbackInfo;

    public ApplySettingAction(PlaybackInfo playbackInfo, byte type) {
        this.type = type;
        this.playbackInfo = playbackInfo;
    }

    @Override // app.core.Callback
    public final void onResult(Object obj) {
        byte type = this.type;
        PlaybackInfo playbackInfo = this.playbackInfo;
        // The argument must be a PlayerListener; anything else throws ClassCastException.
        PlayerListener playerListener = (PlayerListener) obj;
        switch (type) {
            case 0:
                playerListener.onIsLoadingChanged(playbackInfo.loading);
                break;
            case 1:
                playerListener.onPlayWhenReadyChanged(playbackInfo.playbackState, playbackInfo.playWhenReady);
                break;
            case 2:
                playerListener.onMaxSeekToPreviousPositionChanged(playbackInfo.playbackState);
                break;
            case 3:
                playerListener.onDeviceVolumeChanged(playbackInfo.playWhenReadyReason, playbackInfo.playWhenReady);
                break;
            case 4:
                playerListener.onRepeatModeChanged(playbackInfo.suppressionReason);
                break;
            case 5:
                // Calls isPlaying on the snapshot instead of reading a stored field.
                playerListener.onIsPlayingChanged(playbackInfo.isPlaying());
                break;
            case 6:
                playerListener.onPlaybackSpeedChanged(playbackInfo.playbackSpeed);
                break;
            case 7:
                playerListener.onPlaybackParametersChanged(playbackInfo.playbackError);
                break;
            case 8:
                playerListener.onMessageChanged(playbackInfo.playbackError);
                break;
            default:
                // Every type value outside 0 to 8 lands here. The track groups object is cast to
                // TrackGroups, which throws if it holds another type.
                playerListener.onTracksChanged((TrackGroups) playbackInfo.trackSelection.tracks);
                break;
        }
    }
}
