/*
 * Reads the PES packets of one transport stream PID: parses each packet header, takes its PTS
 * through the TimestampAdjuster and gives the packet body to an elementary stream reader
 * (onProgress with the time, onFailure with the bytes, onClose once the input ends).
 */
package app.core;

public final class PesPacketReader implements PayloadReader {
    private static final int STATE_FINDING_HEADER = 0;
    private static final int STATE_READING_HEADER = 1;
    private static final int STATE_READING_HEADER_EXTENSION = 2;
    private static final int STATE_READING_BODY = 3;

    public final SessionListener reader;
    public final BufferReader header = new BufferReader(10);
    public TimestampAdjuster timestampAdjuster;
    public int state;
    public int bytesRead;
    public boolean ptsFlag;
    public int extendedHeaderLength;
    /** Body bytes still expected in this packet, or -1 when the packet gives no length. */
    public int payloadSize;
    /** The reader was told the input ended; a seek starts it again. */
    public boolean ended;

    public PesPacketReader(SessionListener reader) {
        this.reader = reader;
    }

    @Override
    public void init(TimestampAdjuster timestampAdjuster, VideoSource output, IdGenerator idGenerator) {
        this.timestampAdjuster = timestampAdjuster;
        this.reader.onResult(output, idGenerator);
        markDiscontinuity();
    }

    @Override
    public void markDiscontinuity() {
        this.state = STATE_FINDING_HEADER;
        this.bytesRead = 0;
        this.ended = false;
        this.reader.onReady();
    }

    @Override
    public void consume(int flags, BufferReader data) throws ParserException {
        if ((flags & 1) != 0) {
            this.state = STATE_READING_HEADER;
            this.bytesRead = 0;
        }
        while (data.bytesLeft() > 0) {
            switch (this.state) {
                case STATE_FINDING_HEADER:
                    data.skipBytes(data.bytesLeft());
                    break;
                case STATE_READING_HEADER:
                    if (fill(data, 9)) {
                        this.state = parseHeader() ? STATE_READING_HEADER_EXTENSION : STATE_FINDING_HEADER;
                        this.bytesRead = 0;
                    }
                    break;
                case STATE_READING_HEADER_EXTENSION:
                    int kept = Math.min(10, this.extendedHeaderLength);
                    if (fill(data, kept) && skip(data, this.extendedHeaderLength - kept)) {
                        long timeUs = -9223372036854775807L;
                        if (this.ptsFlag && kept >= 5) {
                            byte[] h = this.header.data;
                            long pts = ((h[0] & 0x0EL) << 29) | ((h[1] & 0xFFL) << 22) | ((h[2] & 0xFEL) << 14)
                                    | ((h[3] & 0xFFL) << 7) | ((h[4] & 0xFEL) >> 1);
                            timeUs = this.timestampAdjuster.adjustTsTimestamp(pts);
                        }
                        this.reader.onProgress(flags, timeUs);
                        this.state = STATE_READING_BODY;
                        this.bytesRead = 0;
                    }
                    break;
                default:
                    int available = data.bytesLeft();
                    int extra = this.payloadSize == -1 ? 0 : available - this.payloadSize;
                    int limit = data.limit;
                    if (extra > 0) {
                        available -= extra;
                        data.setLimit(data.position + available);
                    }
                    this.reader.onFailure(data);
                    if (extra > 0) {
                        data.setLimit(limit);
                    }
                    if (this.payloadSize != -1) {
                        this.payloadSize -= available;
                        if (this.payloadSize == 0) {
                            this.state = STATE_READING_HEADER;
                            this.bytesRead = 0;
                        }
                    }
                    break;
            }
        }
    }

    /** At the end of the input: the reader gives out what it still holds. */
    public void finish() {
        if (!this.ended) {
            this.ended = true;
            this.reader.onClose();
            this.state = STATE_FINDING_HEADER;
        }
    }

    /** Copies up to count header bytes from data; true once all count bytes are in. */
    private boolean fill(BufferReader data, int count) {
        int n = Math.min(data.bytesLeft(), count - this.bytesRead);
        if (n > 0) {
            data.readBytes(this.header.data, this.bytesRead, n);
            this.bytesRead += n;
        }
        return this.bytesRead == count;
    }

    /** Skips the header bytes past the kept ones, counting on from the kept count. */
    private boolean skip(BufferReader data, int count) {
        int done = this.bytesRead - Math.min(10, this.extendedHeaderLength);
        int n = Math.min(data.bytesLeft(), count - done);
        data.skipBytes(n);
        this.bytesRead += n;
        return done + n == count;
    }

    /** Reads the fixed nine header bytes; false when the start code is missing. */
    private boolean parseHeader() {
        byte[] h = this.header.data;
        if (h[0] != 0 || h[1] != 0 || h[2] != 1) {
            this.payloadSize = -1;
            return false;
        }
        int packetLength = ((h[4] & 0xFF) << 8) | (h[5] & 0xFF);
        this.ptsFlag = (h[7] & 0x80) != 0;
        this.extendedHeaderLength = h[8] & 0xFF;
        this.payloadSize = packetLength == 0 ? -1 : packetLength - 3 - this.extendedHeaderLength;
        return true;
    }
}
