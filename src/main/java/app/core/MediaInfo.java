// What is known of a media item for display: its title and artist; EMPTY knows nothing.
package app.core;

public final class MediaInfo {
    public static final MediaInfo EMPTY = new MediaInfo(null, null);

    public final CharSequence title;
    public final CharSequence artist;

    public MediaInfo(CharSequence title, CharSequence artist) {
        this.title = title;
        this.artist = artist;
    }
}
