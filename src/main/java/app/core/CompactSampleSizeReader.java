/*
 * Reads per-sample sizes from a compact sample-size box whose entries are 4, 8 or 16 bits wide.
 * Each getBytesRead call consumes the next entry from the box data in order.
 */
package app.core;

public final class CompactSampleSizeReader implements SampleSizeReader {

    public final BufferReader data;

    public final int fieldSize;

    public final int sampleCount;

    public int nibbleIndex;

    public short pendingNibble;

    public CompactSampleSizeReader(TreeLeaf box) {
        BufferReader bufferReader = box.data;
        this.data = bufferReader;
        bufferReader.setPosition(12);
        // Only the low byte of this int is the field width in bits.
        this.fieldSize = bufferReader.readInt() & 255;
        this.sampleCount = bufferReader.readInt();
    }

    @Override
    public final int getFixedSampleSize() {
        // -1 means there is no single size; each size comes from getBytesRead.
        return -1;
    }

    @Override
    public final int getSampleCount() {
        return this.sampleCount;
    }

    @Override
    public final int getBytesRead() {
        BufferReader bufferReader = this.data;
        int fieldSize = this.fieldSize;
        if (fieldSize == 8) {
            return bufferReader.readUnsignedByte();
        }
        if (fieldSize == 16) {
            return bufferReader.readUnsignedShort();
        }
        // 4-bit sizes: two per byte, high nibble first
        int index = this.nibbleIndex;
        this.nibbleIndex = index + 1;
        if (index % 2 == 0) {
            short value = (short) bufferReader.readUnsignedByte();
            this.pendingNibble = value;
            return (value & 240) >> 4;
        }
        return this.pendingNibble & 15;
    }
}
