/*
 * Ogg extractor: the first page's first packet tells the codec; FLAC streams (0x7F "FLAC") are read
 * by the Ogg FLAC reader (VorbisExtractor) into one audio track.
 */
package app.core;

import java.io.IOException;

/**
 * Reads Ogg streams whose first packet starts with the FLAC marker. Both sniff and read go through
 * sniffReader, which needs a beginning-of-stream first page and peeks at most 8 payload bytes to
 * choose the reader. read sniffs first when no reader was chosen yet, then opens track 0 once and
 * hands the output, track and a packet reader to the reader, which does every read after that.
 * seek is passed on only after that setup.
 */
public final class OggExtractor implements StreamExtractor {
    public VideoSource output;
    public Format2 streamReader;
    public boolean readerInitialized;

    @Override
    public boolean sniff(StreamInput input) {
        try {
            return sniffReader(input);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean sniffReader(StreamInput input) throws IOException {
        OggPageHeader page = new OggPageHeader();
        // Bit 2 of headerType is Ogg's beginning-of-stream flag; input that does not start at a
        // stream's first page is rejected.
        if (!page.readHeader(input, true) || (page.headerType & 2) != 2) {
            return false;
        }
        int length = Math.min(page.payloadSize, 8);
        byte[] head = new byte[length];
        input.peekFully(head, 0, length);
        if (length >= 5 && head[0] == 0x7F && head[1] == 'F' && head[2] == 'L' && head[3] == 'A' && head[4] == 'C') {
            this.streamReader = new VorbisExtractor();
            return true;
        }
        return false;
    }

    @Override
    public void init(VideoSource output) {
        this.output = output;
    }

    @Override
    public void seek(long position, long timeUs) {
        if (this.streamReader != null && this.readerInitialized) {
            this.streamReader.seek(position, timeUs);
        }
    }

    @Override
    public int read(StreamInput input, Timestamp seekPosition) throws IOException {
        if (this.streamReader == null) {
            if (!sniffReader(input)) {
                throw ParserException.create("Failed to determine bitstream type");
            }
            // Rewinds the peek so that the reader starts at the first page again.
            input.resetPeekPosition();
        }
        if (!this.readerInitialized) {
            TrackOutput trackOutput = this.output.openStream(0, 1);
            this.output.release();
            this.streamReader.init(this.output, trackOutput, new OggPacketReader((byte) 1));
            this.readerInitialized = true;
        }
        return this.streamReader.read(input, seekPosition);
    }

    @Override
    public void release() {
    }
}
