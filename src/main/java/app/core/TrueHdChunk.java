/*
 * Groups consecutive samples into one sampleMetadata call on a TrackOutput. Grouping starts only
 * after sniffSyncWord has matched a header in the peeked input. addSample then collects up to 16
 * samples, keeping the first sample's timestamp and flags, summing sizes and recording the latest
 * offset. When 16 are pending it calls flushPending, which emits the group and resets the count; a
 * smaller group is emitted only when flushPending is called directly.
 */
package app.core;

public final class TrueHdChunk {
    public boolean syncFound;
    public int pendingCount;
    public long firstTimestamp;
    public int firstFlags;
    public int totalSize;
    public int lastSize;
    public final byte[] header = new byte[10];

    public final void sniffSyncWord(StreamInput input) {
        if (!this.syncFound) {
            input.peekFully(this.header, 0, 10);
            input.resetPeekPosition();
            byte[] bArr = this.header;
            boolean z = true;
            int parseMlpSyncFrameHeader = 0;
            // Matches only when bytes 4 to 6 equal fixed values and byte 7 is 186 or 187; the
            // result is 40 shifted left by bits 4-6 of byte 9 (187) or byte 8 (186), which is
            // never zero, so any match sets syncFound for good.
            if (bArr[4] == -8 && bArr[5] == 114 && bArr[6] == 111) {
                if ((bArr[7] & 254) == 186) {
                    if ((bArr[7] & 255) != 187) {
                        z = false;
                    }
                    parseMlpSyncFrameHeader = 40 << ((bArr[z ? 9 : 8] >> 4) & 7);
                }
            }
            if (parseMlpSyncFrameHeader != 0) {
                this.syncFound = true;
            }
        }
    }

    public final void flushPending(TrackOutput output, ByteSegment cryptoData) {
        if (this.pendingCount > 0) {
            output.sampleMetadata(firstTimestamp, firstFlags, totalSize, lastSize, cryptoData);
            this.pendingCount = 0;
        }
    }

    public final void addSample(TrackOutput output, long timeUs, int sampleFlags, int size, int offset, ByteSegment cryptoData) {
        StringUtils2.checkState("TrueHD chunk samples must be contiguous in the sample queue.", this.lastSize <= size + offset);
        // Before sync is found, samples are not recorded at all.
        if (this.syncFound) {
            int i = this.pendingCount;
            this.pendingCount = i + 1;
            if (i == 0) {
                this.firstTimestamp = timeUs;
                this.firstFlags = sampleFlags;
                this.totalSize = 0;
            }
            this.totalSize += size;
            // lastSize holds the latest offset argument, which the contiguity check above compares
            // against.
            this.lastSize = offset;
            if (this.pendingCount >= 16) {
                flushPending(output, cryptoData);
            }
        }
    }
}
