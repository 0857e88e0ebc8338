// One part of a media segment in a low-latency playlist: a TimedItem2 whose timestamp is its start and sizeBytes its duration, in µs.
package app.core;

public final class PlaylistPart extends TimedItem2 {
    public PlaylistPart(String url, FileEntry2 segment, long durationUs, int discontinuity, long startUs, DrmInitData drm,
                        String keyUri, String iv, long byteOffset, long byteLength, boolean gap) {
        super(url, segment, durationUs, discontinuity, startUs, drm, keyUri, iv, byteOffset, byteLength, gap);
    }
}
