/*
 * Measures an Ogg stream's length in granules and seeks inside it by granule. The state byte
 * carries progress between calls to read: 0 and 1 scan to the last page, 2 bisects the byte range
 * toward a target, 3 walks forward page by page, and 4 means finished. read returns a byte
 * position the caller must move the input to before calling again, -(granule+2) when a seek
 * completes, or -1 when there is nothing to do. startSeek starts a seek and needs totalGranules to
 * be known.
 */
package app.core;

import java.io.EOFException;
import java.io.IOException;

public final class OggStreamReader implements SeekableReader {
    public final OggPageHeader pageReader;
    public final Format2 source;
    public final long dataStart;
    public final long dataEnd;
    /**
     * Stays zero until the length is known, and while it is zero getSeekMap returns null.
     */
    public long totalGranules;
    public long startPosition;
    public long searchLow;
    public long searchHigh;
    public long lowGranule;
    public long highGranule;
    public long targetGranule;
    public byte state;

    public OggStreamReader(final Format2 source, final long dataStart, final long dataEnd, final long streamLength, final long lastGranule, final boolean calibrating) {
        StringUtils2.checkArgument(dataStart >= 0 && dataEnd > dataStart);
        this.source = source;
        this.dataStart = dataStart;
        this.dataEnd = dataEnd;
        // If the data span covers the whole stream, or when calibrating, the caller's lastGranule
        // is taken as the total and no end scan is run.
        if (streamLength == dataEnd - dataStart || calibrating) {
            this.totalGranules = lastGranule;
            this.state = 4;
        } else {
            this.state = 0;
        }
        this.pageReader = new OggPageHeader();
    }

    @Override
    public final PlaybackSource getSeekMap() {
        if (this.totalGranules != 0) {
            return new ProgressiveSeekMap(this);
        }
        return null;
    }

    @Override
    public final long read(StreamInput input) throws IOException {
        int state = this.state;
        OggPageHeader pageHeader = this.pageReader;
        long dataEnd = this.dataEnd;

        if (state != 0 && state != 1) {
            if (state != 2 && state != 3) {
                if (state == 4) return -1L;
                ProcessorFactory.throwUnsupported();
                return 0L;
            }
            if (state == 2) {
                // Narrow the byte range around the target granule; -1 means the range is settled
                long result = -1L;
                // When searchLow equals searchHigh the range has collapsed, result stays -1, and
                // control falls through to the forward walk.
                if (this.searchLow != this.searchHigh) {
                    long candidatePos = input.getPosition();
                    // If no page starts before searchHigh, the caller is sent back to searchLow.
                    // If the read already began at searchLow, the range has no page at all.
                    if (!pageHeader.seekToCapturePattern(input, this.searchHigh)) {
                        long low = this.searchLow;
                        if (low == candidatePos) {
                            throw new IOException("No ogg page can be found.");
                        }
                        result = low;
                    } else {
                        pageHeader.readHeader(input, false);
                        input.resetPeekPosition();
                        long granuleOffset = this.targetGranule - pageHeader.granulePosition;
                        int pageSize = pageHeader.headerSize + pageHeader.payloadSize;
                        // A page less than 72000 granules before the target is close enough to
                        // switch to the linear walk.
                        if (granuleOffset >= 0 && granuleOffset < 72000) {
                            result = -1L;
                        } else {
                            // A negative offset means this page is past the target, so the high
                            // bound moves to where the page began. Otherwise the low bound moves
                            // to just after this page.
                            if (granuleOffset < 0) {
                                this.searchHigh = candidatePos;
                                this.highGranule = pageHeader.granulePosition;
                            } else {
                                this.searchLow = input.getPosition() + pageSize;
                                this.lowGranule = pageHeader.granulePosition;
                            }
                            long remaining = this.searchHigh - this.searchLow;
                            // Once fewer than 100000 bytes remain, the range collapses to
                            // searchLow and the next call walks forward from there.
                            if (remaining < 100000L) {
                                this.searchHigh = this.searchLow;
                                result = this.searchLow;
                            } else {
                                // The jump target is interpolated by granule ratio and backed off
                                // by one page, or by two when overshooting, so it lands before the
                                // target page. Example: offset 50000, granule span 200000, byte
                                // span 1000000, skipPos 400000 gives 250000 + 400000 = 650000,
                                // which is then clamped to [searchLow, searchHigh-1].
                                long estimate;
                                if (granuleOffset > 0) {
                                    estimate = pageSize * 1L;
                                } else {
                                    estimate = pageSize * 2L;
                                }
                                long skipPos = input.getPosition() - estimate;
                                long spaceRemaining = this.searchHigh - this.searchLow;
                                long granuleStep = this.highGranule - this.lowGranule;
                                result = Util.clamp(granuleOffset * spaceRemaining / granuleStep + skipPos, this.searchLow, (this.searchHigh - 1L));
                            }
                        }
                    }
                }
                if (result != -1L) return result;
                this.state = 3;
            }
            // Walk pages forward until one passes the target granule
            while (true) {
                pageHeader.seekToCapturePattern(input, -1L);
                pageHeader.readHeader(input, false);
                if (pageHeader.granulePosition > this.targetGranule) break;
                input.skipFully(pageHeader.headerSize + pageHeader.payloadSize);
                this.searchLow = input.getPosition();
                this.lowGranule = pageHeader.granulePosition;
            }
            // Resetting the peek leaves the input at the start of the first page past the target.
            // Adding 2 keeps even granule 0, returned as -2, distinct from the idle result -1.
            input.resetPeekPosition();
            this.state = 4;
            return -(this.lowGranule + 2);
        } else {
            // Jump near the end of the data and read the last page's granule as the total
            if (state == 0) {
                // The starting position is saved so the caller can be sent back to it once the
                // total has been measured.
                this.startPosition = input.getPosition();
                this.state = 1;
                // Jumps to a fixed distance before dataEnd when that point lies past the current
                // position; otherwise scanning starts from here.
                long candidate = (dataEnd - 65307L);
                if (candidate > this.startPosition) {
                    return candidate;
                }
            }
            pageHeader.headerType = 0;
            pageHeader.granulePosition = 0L;
            pageHeader.segmentCount = 0;
            pageHeader.headerSize = 0;
            pageHeader.payloadSize = 0;
            if (!pageHeader.seekToCapturePattern(input, -1L)) throw new EOFException();
            pageHeader.readHeader(input, false);
            input.skipFully(pageHeader.headerSize + pageHeader.payloadSize);
            long lastGranule = pageHeader.granulePosition;
            // The scan stops at a page with the end-of-stream flag (bit 4), when no further page
            // is found, once the position reaches dataEnd, or when a header fails to read.
            // lastGranule holds the granule of the last page fully skipped.
            while ((pageHeader.headerType & 4) != 4 && pageHeader.seekToCapturePattern(input, -1L) && input.getPosition() < dataEnd && pageHeader.readHeader(input, true)) {
                int pageSize = pageHeader.headerSize + pageHeader.payloadSize;
                // A page cut off by the end of the data doesn't count.
                if (input.getPosition() + pageSize > dataEnd) {
                    this.totalGranules = lastGranule;
                    this.state = 4;
                    return this.startPosition;
                }
                input.skipFully(pageSize);
                lastGranule = pageHeader.granulePosition;
            }
            this.totalGranules = lastGranule;
            this.state = 4;
            return this.startPosition;
        }
    }

    @Override
    public final void startSeek(long timeUs) {
        // The target is clamped to [0, totalGranules-1], so with a total of 1000 a request of 5000
        // becomes 999. The bounds are reset to the full byte range and to the granule span
        // 0..total.
        this.targetGranule = Util.clamp(timeUs, 0L, this.totalGranules - 1);
        this.state = 2;
        this.searchLow = this.dataStart;
        this.searchHigh = this.dataEnd;
        this.lowGranule = 0L;
        this.highGranule = this.totalGranules;
    }
}
