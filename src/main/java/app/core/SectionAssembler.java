/*
 * Reassembles sections from a stream of payload chunks and hands each complete section to output.
 * A chunk whose flags bit 0 is set starts with a pointer byte. After a discontinuity, or after
 * init, parsing waits for such a chunk and jumps to the offset that pointer gives. Each section is
 * gathered in buffer: first its 3-byte header, then the rest up to its stated length, and it is
 * checked by CRC when flagged.
 */
package app.core;

public final class SectionAssembler implements PayloadReader {
    public boolean hasCrc;
    public final BufferReader buffer;
    public int bytesRead;
    /**
     * Total section size, which is the 12-bit length from the header plus the 3 header bytes.
     */
    public int sectionLength;
    public final StateListener2 output;
    public boolean waitingForSync;

    public SectionAssembler(StateListener2 output) {
        this.output = output;
        this.buffer = new BufferReader(32);
    }

    @Override
    public final void markDiscontinuity() {
        this.waitingForSync = true;
    }

    @Override
    public final void consume(int flags, BufferReader input) {

        int payloadStart = (flags & 1) != 0 ? 1 : 0;
        int sectionEnd = -1;
        if (payloadStart != 0) {
            int pointerField = input.readUnsignedByte();
            // The pointer counts bytes after itself: a pointer of 5 read at position p gives a
            // section start of p + 5.
            sectionEnd = input.position + pointerField;
        }

        if (this.waitingForSync) {
            if (payloadStart == 0) return;
            this.waitingForSync = false;
            // Bytes before sectionEnd belong to a section whose start was not seen, so they are
            // dropped.
            input.setPosition(sectionEnd);
            this.bytesRead = 0;
        }

        while (input.bytesLeft() > 0) {
            if (this.bytesRead < 3) {
                if (this.bytesRead == 0) {
                    int firstByte = input.readUnsignedByte();
                    // The first byte is only peeked and then rewound, so it is still copied into
                    // the header below.
                    input.setPosition(input.position - 1);
                    // 0xFF marks stuffing; skip until the next payload start.
                    if (firstByte == 255) {
                        this.waitingForSync = true;
                        return;
                    }
                }
                // The header may span chunks, and bytesRead carries progress across calls.
                int bytesNeeded = Math.min(input.bytesLeft(), 3 - this.bytesRead);
                input.readBytes(this.buffer.data, this.bytesRead, bytesNeeded);
                this.bytesRead += bytesNeeded;
                if (this.bytesRead == 3) {
                    // Header: table id, syntax flag and a 12-bit section length.
                    this.buffer.setPosition(0);
                    this.buffer.setLimit(3);
                    this.buffer.skipBytes(1);
                    int sectionSyntax = this.buffer.readUnsignedByte();
                    int sectionLen = this.buffer.readUnsignedByte();
                    this.hasCrc = (sectionSyntax & 128) != 0;
                    // Example: header bytes 0xB1 and 0x02 set hasCrc and give (1 << 8) | 2 = 258,
                    // so sectionLength is 261.
                    this.sectionLength = ((sectionSyntax & 15) << 8) | sectionLen;
                    this.sectionLength += 3;
                    byte[] bufferData = this.buffer.data;
                    int bufferLen = bufferData.length;
                    if (bufferLen < this.sectionLength) {
                        BufferReader buffer = this.buffer;
                        // Growth is capped at 4098, which is the largest possible size: 4095 + 3.
                        buffer.ensureCapacity(Math.min(4098, Math.max(this.sectionLength, bufferLen * 2)));
                    }
                }
            } else {
                int bytesNeeded = Math.min(input.bytesLeft(), this.sectionLength - this.bytesRead);
                input.readBytes(this.buffer.data, this.bytesRead, bytesNeeded);
                this.bytesRead += bytesNeeded;
                if (this.bytesRead == this.sectionLength) {
                    if (this.hasCrc) {
                        // The CRC runs over the whole section, CRC bytes included. A nonzero
                        // result discards the section and waits for the next payload start.
                        if (Util.crc32(0, this.sectionLength, -1, this.buffer.data) != 0) {
                            this.waitingForSync = true;
                            return;
                        }
                        // The limit hides the trailing 4 CRC bytes from output.
                        this.buffer.setLimit(this.sectionLength - 4);
                    } else {
                        this.buffer.setLimit(this.sectionLength);
                    }
                    this.buffer.setPosition(0);
                    this.output.consume(this.buffer);
                    // Resetting bytesRead lets another section in the same chunk be read on the
                    // next loop pass.
                    this.bytesRead = 0;
                }
            }
        }
    }

    @Override
    public final void init(TimestampAdjuster streamOutput, VideoSource videoSource, IdGenerator idGenerator) {
        this.output.init(streamOutput, videoSource, idGenerator);
        this.waitingForSync = true;
    }
}
