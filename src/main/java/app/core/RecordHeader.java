/*
 * Holds a record's flags and timestamp, decoded from eight peeked bytes as an int, then an
 * unsigned int.
 */
package app.core;

public final class RecordHeader {
    public final int flags;
    public final long timestamp;

    public RecordHeader(int i, long j) {
        this.flags = i;
        this.timestamp = j;
    }

    public static RecordHeader readHeader(StreamInput streamInput, BufferReader bufferReader) {
        streamInput.peekFully(bufferReader.data, 0, 8);
        // Rewinds so decoding starts at byte zero.
        bufferReader.setPosition(0);
        return new RecordHeader(bufferReader.readInt(), bufferReader.readUnsignedInt());
    }
}
