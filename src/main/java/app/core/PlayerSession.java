// What the media session in front is playing, as the home's now-playing card shows it.
package app.core;

import android.graphics.Bitmap;

public final class PlayerSession {
    /** No session: nothing is shown. */
    public static final PlayerSession EMPTY = new PlayerSession(false);

    public final boolean active;
    public final boolean playing;
    public final String title;
    public final String artist;
    public final String album;
    public final String subtitle;
    /** The playing app's name, shown when the track names no artist. */
    public final String label;
    /** A line after the artist (a lyrics line or the next track). */
    public final String extra;
    public final Bitmap artwork;
    public final String primaryText;
    public final String secondaryText;

    public PlayerSession(boolean active, boolean playing, String title, String artist, String album, String subtitle, String label, String extra, Bitmap artwork) {
        this.active = active;
        this.playing = playing;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.subtitle = subtitle;
        this.label = label;
        this.extra = extra;
        this.artwork = artwork;
        this.primaryText = title;
        this.secondaryText = artist.isEmpty() ? label : artist;
    }

    public PlayerSession(boolean active) {
        this(active, false, "", "", "", "", "", "", null);
    }

    public boolean isPlaying() {
        return playing;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getFallbackArtist() {
        return label;
    }

    public Bitmap getArtwork() {
        return artwork;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PlayerSession)) {
            return false;
        }
        PlayerSession s = (PlayerSession) other;
        return active == s.active && playing == s.playing && title.equals(s.title) && artist.equals(s.artist) && album.equals(s.album)
                && subtitle.equals(s.subtitle) && label.equals(s.label) && extra.equals(s.extra) && artwork == s.artwork;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(active, playing, title, artist, album, subtitle, label, extra, artwork);
    }
}
