/*
 * Per-track state built from an Item. The constructor derives flags from the item's track type and
 * sample MIME type, while index and format stay mutable for later updates.
 */
package app.core;

import java.util.Objects;

public final class StreamInfo {
    public StreamInfo(Item item, SampleIndex sampleIndex, TrackOutput trackOutput) {
        this.source = item;
        this.parserState = sampleIndex;
        this.sink = trackOutput;
        int trackType = item.trackType;
        Format format = item.format;
        boolean isVideo = trackType == 2;
        this.isVideo = isVideo;
        // Objects.equals makes a null MIME type give false instead of throwing.
        boolean hasCaptions = Objects.equals(format.sampleMimeType, "application/x-itut-t35");
        this.hasCaptions = hasCaptions;
        String mime = format.sampleMimeType;
        TrueHdChunk trueHdChunk = null;
        // Only "audio/true-hd" tracks get a TrueHdChunk; every other track leaves trueHdState
        // null.
        if ("audio/true-hd".equals(mime)) {
            trueHdChunk = new TrueHdChunk();
        }
        this.trueHdState = trueHdChunk;
    }

    public int index;
    public Format format;
    public final Item source;
    public final SampleIndex parserState;
    public final TrackOutput sink;
    public final boolean isVideo;
    public final boolean hasCaptions;
    public final TrueHdChunk trueHdState;
}
