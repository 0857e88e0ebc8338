// What the media session in front is playing, as the home's now-playing card and status line show it.
package app.core;

import android.graphics.Bitmap;

import java.util.Objects;

public final class PlayerSession {
    /** No session: nothing is shown. */
    public static final PlayerSession EMPTY = new PlayerSession(false);

    public final boolean active;
    public final boolean playing;
    public final String title;
    public final String artist;
    public final String album;
    /** The playing app's name and package. */
    public final String appName;
    public final String appKey;
    public final Bitmap albumArt;
    public final long positionMs;
    /** When the session last reported a change (elapsed-realtime ms). */
    public final long lastAtMillis;

    // The names the cards read the same values by.
    public final String label;
    public final Bitmap artwork;
    /** The status line is "title · subtitle — extra": the artist, then the app. */
    public final String subtitle;
    public final String extra;
    public final String primaryText;
    public final String secondaryText;

    public PlayerSession(boolean active, boolean playing, String title, String artist, String album, String appName, String appKey,
                         Bitmap albumArt, long positionMs, long lastAtMillis) {
        this.active = active;
        this.playing = playing;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.appName = appName;
        this.appKey = appKey;
        this.albumArt = albumArt;
        this.positionMs = positionMs;
        this.lastAtMillis = lastAtMillis;
        this.label = appName;
        this.artwork = albumArt;
        this.subtitle = artist;
        this.extra = appName;
        this.primaryText = title;
        this.secondaryText = artist.isEmpty() ? appName : artist;
    }

    public PlayerSession(boolean active) {
        this(active, false, "", "", "", "", "", null, 0L, 0L);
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

    /** Shown in place of the artist when the track names none: the app that plays it. */
    public String getFallbackArtist() {
        return appName;
    }

    public Bitmap getArtwork() {
        return albumArt;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PlayerSession)) {
            return false;
        }
        PlayerSession s = (PlayerSession) other;
        return active == s.active && playing == s.playing && title.equals(s.title) && artist.equals(s.artist) && album.equals(s.album)
                && appName.equals(s.appName) && appKey.equals(s.appKey) && Objects.equals(albumArt, s.albumArt)
                && positionMs == s.positionMs && lastAtMillis == s.lastAtMillis;
    }

    @Override
    public int hashCode() {
        return Objects.hash(active, playing, title, artist, album, appName, appKey, albumArt, positionMs, lastAtMillis);
    }

    @Override
    public String toString() {
        return "PlayerSession(active=" + active + ", playing=" + playing + ", title=" + title + ", artist=" + artist + ", app=" + appKey + ")";
    }
}
