/*
 * Reads Ogg page headers from a StreamInput into reusable fields. readHeader peeks and parses the
 * 27-byte fixed header and then the segment table, summing lace values into payloadSize.
 * seekToCapturePattern scans forward one byte at a time for the capture-pattern constant. One
 * scratch buffer is shared by both methods, and the quiet flag turns EOF and format errors into a
 * false return.
 */
package app.core;

import java.io.EOFException;

public final class OggPageHeader {
    public short headerType;
    public long granulePosition;
    public final int[] laceValues;
    public int payloadSize;
    public short segmentCount;
    public int headerSize;
    public final BufferReader scratch;


    public OggPageHeader() {
        // Sized 255 because the segment count is read from a single unsigned byte.
        this.laceValues = new int[255];
        this.scratch = new BufferReader(255);
    }

    public final boolean readHeader(StreamInput input, boolean quiet) throws EOFException, ParserException {
        // All fields are cleared first, so a failed read leaves zeros behind. Resetting
        // payloadSize also matters because the lace loop adds to it.
        this.headerType = 0;
        this.granulePosition = 0L;
        this.segmentCount = 0;
        this.headerSize = 0;
        this.payloadSize = 0;
        BufferReader scratch = this.scratch;
        scratch.reset(27);
        boolean ok;
        try {
            // With quiet set, an EOFException becomes a false return instead of being rethrown.
            ok = input.tryPeekFully((byte[]) scratch.data, 0, 27, quiet);
        } catch (Exception e) {
            // tryPeekFully passes an EOFException on without declaring it.
            if (!quiet || !(e instanceof EOFException)) throw e;
            ok = false;
        }
        // Returns false when fewer than 27 bytes were read or the first four bytes are not the
        // capture-pattern constant.
        if (!ok || scratch.readUnsignedInt() != 1332176723L) return false;
        // A nonzero version byte makes the method return false in quiet mode and throw
        // ParserException otherwise.
        if (scratch.readUnsignedByte() != 0) {
            if (quiet) return false;
            throw ParserException.create("unsupported bit stream revision");
        }
        this.headerType = (short) scratch.readUnsignedByte();
        this.granulePosition = scratch.readLittleEndianLong();
        // Skips three 4-byte fields between the granule position and the segment count.
        scratch.skipInt();
        scratch.skipInt();
        scratch.skipInt();
        short numSegments = (short) scratch.readUnsignedByte();
        this.segmentCount = numSegments;
        // The header is the 27 fixed bytes plus one byte per segment, so 3 segments give a
        // headerSize of 30.
        this.headerSize = numSegments + 27;
        scratch.reset(numSegments);
        boolean readFull;
        try {
            readFull = input.tryPeekFully((byte[]) scratch.data, 0, this.segmentCount, quiet);
        } catch (Exception e) {
            // tryPeekFully passes an EOFException on without declaring it.
            if (!quiet || !(e instanceof EOFException)) throw e;
            readFull = false;
        }
        if (!readFull) return false;
        // Lace values 255, 255 and 10 give a payloadSize of 520.
        for (int i = 0; i < this.segmentCount; i++) {
            int segmentLength = scratch.readUnsignedByte();
            this.laceValues[i] = segmentLength;
            this.payloadSize += segmentLength;
        }
        return true;
    }

    public final boolean seekToCapturePattern(StreamInput input, long limit) {
        // Requires input.getPosition() to equal input.getLength() before scanning.
        StringUtils2.checkArgument(input.getPosition() == input.getPeekPosition());
        BufferReader scratch = this.scratch;
        scratch.reset(4);
        // A limit of -1 means no bound. Otherwise scanning stops once fewer than 4 bytes remain
        // before the limit.
        while (limit == -1L || input.getPosition() + 4 < limit) {
            boolean exhausted;
            try {
                exhausted = input.tryPeekFully((byte[]) scratch.data, 0, 4, true);
            } catch (Exception e) {
                // tryPeekFully passes an EOFException on without declaring it.
                if (!(e instanceof EOFException)) throw e;
                exhausted = false;
            }
            if (!exhausted) break;
            scratch.setPosition(0);
            if (scratch.readUnsignedInt() == 1332176723L) {
                // The peek position is reset before returning true.
                input.resetPeekPosition();
                return true;
            }
            // Moves forward one byte, so a pattern starting at any byte offset is found.
            input.resetPeekPosition();
            input.skipFully(1);
        }
        // On a miss, calls peek(1) with an empty body until it returns -1 or the limit is reached,
        // then returns false.
        while ((limit == -1L || input.getPosition() < limit) && input.peek(1) != -1) {
        }
        return false;
    }
}
