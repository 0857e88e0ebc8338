/*
 * Holds a media entry's uri, normalized title, entry list, track list and timestamp as a value
 * object, with equality and hashing over those fields.
 */
package app.core;

import android.net.Uri;

import java.util.List;
import java.util.Objects;

import app.core.AutoCloseableKt;
import app.core.Builder;
import app.core.AbstractImmutableList;
import app.core.Util;
import app.core.MimeTypes;

public final class MediaEntry2 {
    public final Uri uri;
    public final String title;
    public final List entries;
    public final ImmutableList tracks;
    public final long timestamp;

    static {
        Util.bundleKeys(0, 1, 2, 3, 4);
        Util.intToStringMaxRadix(5);
        Util.intToStringMaxRadix(6);
        Util.intToStringMaxRadix(7);
    }

    public MediaEntry2(Uri uri2, String str, AutoCloseableKt options, List list, ImmutableList trackList, long j) {
        this.uri = uri2;
        // The title is passed through MimeTypes.normalize before it is stored, so equals and hashCode see the
        // normalized form.
        this.title = MimeTypes.normalize(str);
        this.entries = list;
        this.tracks = trackList;
        Builder builder = AbstractImmutableList.builder();
        for (int i = 0; i < trackList.size(); i++) {
            EmptyKey track = (EmptyKey) trackList.get(i);
            // Calling getClass on each track makes a null element throw during construction.
            track.getClass();
            builder.add(new EmptyKey());
        }
        builder.build();
        this.timestamp = j;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaEntry2)) {
            return false;
        }
        MediaEntry2 other = (MediaEntry2) obj;
        // The uri is compared with equals, so it must be non-null; the title comparison tolerates
        // null.
        if (this.uri.equals(other.uri) && Objects.equals(this.title, other.title) && Objects.equals((Object) null, (Object) null) && this.entries.equals(other.entries) && this.tracks.equals(other.tracks) && this.timestamp == other.timestamp) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int hashCode = this.uri.hashCode() * 31;
        // 29791 is 31 cubed; a null title adds 0.
        int hashCode2 = (hashCode + (this.title == null ? 0 : this.title.hashCode())) * 29791;
        int hashCode3 = (this.entries.hashCode() + hashCode2) * 961;
        // The sum is widened to long by 31L and then cast back to int, so only the low 32 bits
        // survive. Timestamps that differ by a multiple of 2^32 therefore hash alike, which still
        // keeps hashing consistent with equals.
        return (int) ((this.tracks.hashCode() + hashCode3) * 31 * 31L + this.timestamp);
    }
}
