/*
 * Describes one playable item: its location, timing, size, segment list, audio and subtitle
 * tracks, DRM init data, encryption key fields, byte range and a tag. The constructor validates
 * the location pair, wraps the track lists as ImmutableList and orders the DRM init list. Every
 * field is final. equals and hashCode cover the same twenty fields, so instances can serve as hash
 * keys as long as the shared segments list is left unchanged.
 */
package app.core;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Objects;

public final class SegmentInfo {
    public final String name;
    public final Uri uri;
    /**
     * Serves as the location only when uri is null.
     */
    public final Uri fallbackUri;
    public final long startTimeUs;
    public final long endTimeUs;
    public final long durationUs;
    public final long sizeBytes;
    /**
     * Stored by reference. Later changes made by the caller alter the results of equals and
     * hashCode.
     */
    public final ArrayList segments;
    public final boolean live;
    public final long bitrate;
    public final long maxAge;
    public final ImmutableList audioTracks;
    public final ImmutableList subtitleTracks;
    /**
     * Ordered naturally (Comparator2 kind 10) rather than kept in the caller's order.
     */
    public final ImmutableArrayList drmInit;
    public final boolean encrypted;
    public final String keyId;
    public final String keyUri;
    public final long rangeStart;
    public final long rangeEnd;
    public final String tag;
    public SegmentInfo(String name, Uri uri, Uri fallbackUri, long startTimeUs, long endTimeUs, long durationUs, long sizeBytes, ArrayList segments, boolean live, long bitrate, long maxAge, ArrayList audioTracks, ArrayList subtitleTracks, ArrayList drmInit, boolean encrypted, String keyId, String keyUri, long rangeStart, long rangeEnd, String tag) {
        super();
        // Exactly one of uri and fallbackUri is set.
        StringUtils2.checkArgument((uri == null || fallbackUri == null) && (uri != null || fallbackUri != null));
        this.name = name;
        this.uri = uri;
        this.fallbackUri = fallbackUri;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
        this.durationUs = durationUs;
        this.sizeBytes = sizeBytes;
        this.segments = segments;
        this.live = live;
        this.bitrate = bitrate;
        this.maxAge = maxAge;
        this.audioTracks = ImmutableList.copyOf(audioTracks);
        this.subtitleTracks = ImmutableList.copyOf(subtitleTracks);
        this.drmInit = ImmutableList.sorted(new Comparator2((byte) 10), drmInit);
        this.encrypted = encrypted;
        this.keyId = keyId;
        this.keyUri = keyUri;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.tag = tag;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;

        if (!(other instanceof SegmentInfo)) return false;

        SegmentInfo s = (SegmentInfo) other;

        // The primitive fields are compared first as cheap early exits. name and segments are
        // compared directly, so they must be non-null. The remaining references go through the
        // null-safe Objects.equals.
        return this.startTimeUs == s.startTimeUs &&
                this.endTimeUs == s.endTimeUs &&
                this.durationUs == s.durationUs &&
                this.sizeBytes == s.sizeBytes &&
                this.live == s.live &&
                this.bitrate == s.bitrate &&
                this.maxAge == s.maxAge &&
                this.encrypted == s.encrypted &&
                this.rangeStart == s.rangeStart &&
                this.rangeEnd == s.rangeEnd &&
                this.name.equals(s.name) &&
                Objects.equals(this.uri, s.uri) &&
                Objects.equals(this.fallbackUri, s.fallbackUri) &&
                this.segments.equals(s.segments) &&
                Objects.equals(this.audioTracks, s.audioTracks) &&
                Objects.equals(this.subtitleTracks, s.subtitleTracks) &&
                Objects.equals(this.drmInit, s.drmInit) &&
                Objects.equals(this.keyId, s.keyId) &&
                Objects.equals(this.keyUri, s.keyUri) &&
                Objects.equals(this.tag, s.tag);
    }

    public final int hashCode() {
        // Hashes exactly the fields that equals compares, so equal instances always get equal
        // hashes. Objects.hash boxes the primitives.
        return Objects.hash(
                this.name,
                this.uri,
                this.fallbackUri,
                this.startTimeUs,
                this.endTimeUs,
                this.durationUs,
                this.sizeBytes,
                this.segments,
                this.live,
                this.bitrate,
                this.maxAge,
                this.audioTracks,
                this.subtitleTracks,
                this.drmInit,
                this.encrypted,
                this.keyId,
                this.keyUri,
                this.rangeStart,
                this.rangeEnd,
                this.tag);
    }
}
