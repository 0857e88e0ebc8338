// Makes the media source that plays a playlist item.
package app.core;

public interface MediaSourceFactory2 {
    View2 createMediaSource(PlaybackConfig config);
}
