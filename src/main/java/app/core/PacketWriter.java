/*
 * Tracks the current sample of one track and writes that sample's encryption data to a
 * TrackOutput. The field active picks the source: when false, flags come from the SampleIndex
 * table; when true, they come from the FragmentState run data. frameIndex indexes whichever
 * applies. advance moves the cursor and reports whether the current run continues, while getFlags
 * and writeBlock describe the sample at frameIndex, so calling advance first moves them to the
 * next sample. reset returns to table mode with all counters at zero.
 */
package app.core;

public final class PacketWriter {
    public int blockIndex;
    public int count;
    public final TrackOutput output;
    public boolean active;
    public SampleIndex table;
    public final FragmentState state;
    public SampleDefaults ref;
    public int frameIndex;
    public final BufferReader scratchBuffer;
    public final BufferReader headerBuffer;
    public final BufferReader tempBuffer;
    public Format fallback;
    public int lastStatus;
    public Format format;

    /**
     * In table mode flags come from table.flags; in fragment mode only a sync frame sets 1. Bit
     * 0x40000000 is added whenever getRefBlock finds an entry.
     */
    public final int getFlags() {
        int flags = 0;
        if (!this.active) {
            flags = this.table.flags[this.frameIndex];
        } else if (this.state.syncFrames[this.frameIndex]) {
            flags = 1;
        }

        return this.getRefBlock() != null ? flags | 0x40000000 : flags;
    }

    /**
     * Returns an entry only in fragment mode and only if it is encrypted. state.sample takes
     * priority; otherwise the track's samples array is indexed by the header's descriptionIndex,
     * and a null array gives null.
     */
    public final Sample getRefBlock() {
        if (this.active) {
            SampleDefaults defaults = this.state.header;
            int descriptionIndex = defaults.descriptionIndex;
            Sample sample = this.state.sample;
            if (sample == null) {
                Sample[] samples = this.table.format.samples;
                if (samples == null) {
                    sample = null;
                } else {
                    sample = samples[descriptionIndex];
                }
            }

            if (sample != null) {
                if (sample.encrypted) {
                    return sample;
                }

            }
        }
        return null;
    }

    /**
     * Example with runLengths {3, 2}: the first two calls return true, and the third returns
     * false, moving blockIndex to 1 with count back at 0. Table mode returns false after stepping
     * frameIndex.
     */
    public final boolean advance() {
        ++this.frameIndex;
        if (!this.active) {
            return false;
        } else {
            ++this.count;
            if (this.count == this.state.runLengths[this.blockIndex]) {
                ++this.blockIndex;
                this.count = 0;
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Writes a one-byte header, the IV and optionally subsample data, returning the byte count
     * written, or 0 when getRefBlock finds nothing.
     */
    public final int writeBlock(int lastRowStart, int cellDataOffset) {
        int blockLength = 0;
        Sample sample = getRefBlock();
        if (sample == null) {
            return blockLength;
        } else {
            int totalSizeBeingWritten;
            BufferReader refBuffer;

            // A nonzero ivSize means the IV is read from state.encryptionData. Otherwise the
            // sample's constantIv is wrapped in tempBuffer and written in full.
            if (sample.ivSize != 0) {

                refBuffer = state.encryptionData;
                totalSizeBeingWritten = sample.ivSize;
            } else {

                byte[] sampleData = sample.constantIv;


                int lengthToWrite = sampleData.length;

                tempBuffer.reset(sampleData, lengthToWrite);
                refBuffer = tempBuffer;
                totalSizeBeingWritten = sampleData.length;
            }

            boolean hasSubsamples = state.definesEncryptionData && state.subsampleEncryption[frameIndex];
            boolean needsAdditionalHeader = hasSubsamples || cellDataOffset != 0;
            // The low seven bits carry the IV size and the high bit marks that more data follows,
            // so the IV size must stay below 128.
            byte blockHeaderByte = (byte) (totalSizeBeingWritten | (needsAdditionalHeader ? 128 : 0));

            headerBuffer.data[0] = blockHeaderByte;
            headerBuffer.setPosition(0);
            output.sampleData(headerBuffer, 1, 1);
            output.sampleData(refBuffer, totalSizeBeingWritten, 1);
            if (!needsAdditionalHeader) {
                // Example: an 8-byte IV with nothing more returns 9.
                totalSizeBeingWritten += 1;
                blockLength = totalSizeBeingWritten;
                return blockLength;
            } else {

                BufferReader headerSourceBuffer = state.encryptionData;
                BufferReader additionalHeaderSourceBuffer = scratchBuffer;
                if (!hasSubsamples) {
                    // With an offset but no subsample table, a one-entry table is built: count 1,
                    // then cellDataOffset as a big-endian 16-bit clear size, then
                    // lastRowStart as a big-endian 32-bit value. With a 16-byte IV this returns
                    // 25.
                    additionalHeaderSourceBuffer.reset(8);
                    byte[] scratchData = additionalHeaderSourceBuffer.data;
                    scratchData[0] = 0;
                    scratchData[1] = 1;
                    scratchData[2] = (byte) ((cellDataOffset >> 8) & 255);
                    scratchData[3] = (byte) (cellDataOffset & 255);
                    scratchData[4] = (byte) ((lastRowStart >> 24) & 255);
                    scratchData[5] = (byte) ((lastRowStart >> 16) & 255);
                    scratchData[6] = (byte) ((lastRowStart >> 8) & 255);
                    scratchData[7] = (byte) (lastRowStart & 255);
                    output.sampleData(additionalHeaderSourceBuffer, 8, 1);
                    totalSizeBeingWritten += 9;
                    blockLength = totalSizeBeingWritten;
                    return blockLength;
                }

                // The count is peeked and the position stepped back two bytes so that the table is
                // copied with its count. Example: 2 entries make 14 bytes.
                int numSubsamples = headerSourceBuffer.readUnsignedShort();
                headerSourceBuffer.skipBytes(-2);
                int subsampleDataLength = (numSubsamples * 6) + 2;
                if (cellDataOffset != 0) {
                    additionalHeaderSourceBuffer.reset(subsampleDataLength);
                    byte[] subsampleData = additionalHeaderSourceBuffer.data;
                    headerSourceBuffer.readBytes(subsampleData, 0, subsampleDataLength);
                    // The first entry's big-endian 16-bit clear size is raised by cellDataOffset,
                    // e.g. 100 plus 10 gives 110.
                    int oldOffset = subsampleData[3] & 255 | ((subsampleData[2] & 255) << 8);
                    int newOffset = oldOffset + cellDataOffset;
                    subsampleData[2] = (byte) ((newOffset >> 8) & 255);
                    subsampleData[3] = (byte) (newOffset & 255);
                } else {
                    // Without an offset the table is forwarded from state.encryptionData without
                    // copying.
                    additionalHeaderSourceBuffer = headerSourceBuffer;
                }

                output.sampleData(additionalHeaderSourceBuffer, subsampleDataLength, 1);
                blockLength = totalSizeBeingWritten + 1 + subsampleDataLength;
            }
            return blockLength;
        }
    }

    public final void reset() {
        this.state.runCount = 0;
        this.state.nextDecodeTime = 0L;
        this.state.decodeTimeIncludesMoov = false;
        this.state.definesEncryptionData = false;
        this.state.encryptionDataNeedsFill = false;
        this.state.sample = null;
        this.frameIndex = 0;
        this.blockIndex = 0;
        this.count = 0;
        this.lastStatus = 0;
        this.active = false;
    }

    public PacketWriter(TrackOutput output, SampleIndex table, SampleDefaults ref, Format format) {
        this.output = output;
        this.table = table;
        this.ref = ref;
        this.format = format;
        this.state = new FragmentState();
        this.scratchBuffer = new BufferReader();
        this.headerBuffer = new BufferReader(1);
        this.tempBuffer = new BufferReader();
        // A supported sample MIME type keeps the format as fallback, and then output is not given the
        // format here.
        if (MathUtils2.isSupportedType(format.sampleMimeType)) {
            this.fallback = format;
        }

        this.table = table;
        this.ref = ref;
        if (this.fallback == null) {
            this.output.format(this.format);
        }

        this.reset();
    }

}
