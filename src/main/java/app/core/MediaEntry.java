/*
 * Mutable record describing one media item keyed by an immutable id. It holds display text,
 * artwork URIs, a playable flag and extra key-value data.
 */
package app.core;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

public final class MediaEntry {
    public final String id;
    public String title;
    public String subtitle;
    public String description;
    public Uri backdropUri;
    public Uri posterUri;
    public boolean playable;
    public final HashMap extras;
    public long startTime;
    public long endTime;
    public long lastPlayed;
    public long addedTime;
    public ArrayList chapters;
    public long resumePosition;
    public long lastUpdated;
    public ArrayList tags;
    public ArrayList genres;
    /**
     * Left null until set, which gives three states rather than two.
     */
    public Boolean explicit;
    public long scanTime;
    public long dismissedAt;

    public MediaEntry(String str) {
        this.id = str;
        this.extras = new HashMap();
        // Time fields start at -9223372036854775807 instead of 0, so 0 stays distinguishable from
        // a value never set; lists start empty and are never null here.
        this.startTime = -9223372036854775807L;
        this.endTime = -9223372036854775807L;
        this.lastPlayed = -9223372036854775807L;
        this.addedTime = -9223372036854775807L;
        this.chapters = new ArrayList();
        this.resumePosition = -9223372036854775807L;
        this.lastUpdated = -9223372036854775807L;
        this.tags = new ArrayList();
        this.genres = new ArrayList();
        this.scanTime = -9223372036854775807L;
        this.dismissedAt = -9223372036854775807L;
    }
}
