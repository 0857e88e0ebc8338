/*
 * In mode 1, readNextPacket walks Ogg page headers and their lacing values, appending each
 * packet's bytes to a reusable buffer until the packet ends. In that mode segmentIndex is the next
 * lacing value to read on the current page (-1 when a new page must be found), and segmentCount is
 * how many values the last sum consumed. Other modes reuse the same fields as plain settings for
 * createPresenter, and the casts in each path fail if the two uses are mixed.
 */
package app.core;

import java.io.EOFException;

// Mode 1 reads Ogg packets page by page; other modes hold the settings handed to
// createPresenter.
public final class OggPacketReader implements PresenterFactory {
    public final Object header;
    public Object buffer;
    public int segmentIndex;
    public boolean pendingContinuation;
    public int segmentCount;

    public OggPacketReader(byte mode) {
        switch (mode) {
            case 1:
                header = new OggPageHeader();
                // 65025 is 255 lacing values of at most 255 bytes each, the largest body one Ogg
                // page can carry.
                buffer = new BufferReader(new byte[65025], 0);
                segmentIndex = -1;
                return;
            default:
                header = new ContextWrapper2((byte) 18);
                segmentIndex = 8000;
                segmentCount = 8000;
                return;
        }
    }

    public void setStreamName() {
        this.buffer = "SampleStream";
    }

    // Sums the lacing values of one packet starting at segmentIndex; segmentCount receives
    // how many values were consumed.
    public int sumLacingValues(int segmentIndex) {
        // Example: lacing values 255, 255, 10 from index 0 sum to 520 with segmentCount 3. Values
        // that stay at 255 up to the page end return their sum, and the packet carries on into the
        // next page.
        int segCount = 0;
        this.segmentCount = 0;
        while (true) {
            int i = this.segmentCount;
            int i2 = segmentIndex + i;
            OggPageHeader pageHeader = (OggPageHeader) this.header;
            if (i2 >= pageHeader.segmentCount) {
                return segCount;
            }
            int[] iArr = pageHeader.laceValues;
            this.segmentCount = i + 1;
            int i3 = iArr[i2];
            segCount += i3;
            if (i3 != 255) {
                return segCount;
            }
        }
    }

    public void markContinued() {
        this.pendingContinuation = true;
    }

    // Reads one whole packet into the buffer; returns false when the input ends first.
    public boolean readNextPacket(StreamInput input) throws EOFException, ParserException {
        OggPageHeader pageHeader = (OggPageHeader) this.header;
        BufferReader bufferReader = (BufferReader) this.buffer;
        StringUtils2.checkArgument(input != null);
        // The flag set when the previous packet ended, or by markContinued, empties the buffer
        // before a new packet is collected.
        if (this.pendingContinuation) {
            this.pendingContinuation = false;
            bufferReader.reset(0);
        }
        while (!this.pendingContinuation) {
            int i = this.segmentIndex;
            if (i < 0) {
                if (!pageHeader.seekToCapturePattern(input, -1L) || !pageHeader.readHeader(input, true)) {
                    return false;
                }
                int skipBytes = pageHeader.headerSize;
                // A page that continues a packet whose start was never read is skipped past those
                // segments, so the buffer always begins at a packet start.
                if ((pageHeader.headerType & 1) == 1 && bufferReader.limit == 0) {
                    skipBytes += sumLacingValues(0);
                    i = this.segmentCount;
                } else {
                    i = 0;
                }
                // The page header was only peeked: skip it (and any leading continuation) for good.
                if (!input.skipOptionally(skipBytes, true)) {
                    return false;
                }
                this.segmentIndex = i;
            }
            int packetSize = sumLacingValues(i);
            int nextIndex = this.segmentIndex + this.segmentCount;
            if (packetSize > 0) {
                bufferReader.ensureCapacity(bufferReader.limit + packetSize);
                byte[] data = bufferReader.data;
                int limit = bufferReader.limit;
                if (!input.tryReadFully(data, limit, packetSize, true)) {
                    return false;
                }
                bufferReader.setLimit(bufferReader.limit + packetSize);
                // A final lacing value below 255 ends the packet and stops the loop. A zero-length
                // packet leaves the flag unset, so reading moves on.
                this.pendingContinuation = pageHeader.laceValues[nextIndex - 1] != 255;
            }
            // Reaching the page's last lacing value sets -1, so the next pass reads a new page
            // header.
            if (nextIndex == pageHeader.segmentCount) {
                nextIndex = -1;
            }
            this.segmentIndex = nextIndex;
        }
        return true;
    }

    public void setSegmentIndex(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    public void setSegmentCount(int segmentCount) {
        this.segmentCount = segmentCount;
    }

    @Override
    public DataSource createPresenter() {
        return new OggPacket((String) this.buffer, this.segmentIndex, this.segmentCount,
                this.pendingContinuation, (ContextWrapper2) this.header);
    }
}
