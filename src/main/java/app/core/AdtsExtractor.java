/*
 * Stream extractor for ADTS-framed AAC audio. sniff skips any leading ID3 tags, then looks for a
 * run of frame headers to decide whether the input matches, and records where the first frame
 * starts. init creates the tracks through the AacStreamReader. read then feeds the input to that
 * reader in chunks of up to 2048 bytes, attaching a SegmentedSeekMap once before the first data.
 * seek resets the reader and stores the time that the next read hands to it as the start
 * timestamp.
 */
package app.core;

import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;

public final class AdtsExtractor implements StreamExtractor {
    public VideoSource output;
    public final BitReader bitReader;
    public long seekTimeUs;
    public boolean started;
    public boolean trackOutputSent;
    public final AacStreamReader reader = new AacStreamReader(true, (String) null, 0, "audio/mp4a-latm");
    public final BufferReader buffer = new BufferReader(2048);
    /**
     * Stays -1 until sniff finds where the first frame begins; only the first sniff sets it.
     */
    public long firstFrameOffset = -1;
    /**
     * Ten bytes are enough for an ID3 header and for the 2- and 4-byte header peeks that sniff
     * makes.
     */
    public final BufferReader headerBuffer = new BufferReader(10);

    public AdtsExtractor(int flags) {
        BufferReader bufferReader = this.headerBuffer;
        // bitReader is built over headerBuffer's array, and sniff reads header bit fields through
        // it after peeking bytes into that buffer.
        this.bitReader = new BitReader(bufferReader.data, bufferReader.data.length);
    }

    @Override
    public final void release() {
    }

    @Override
    public final void seek(long position, long timeUs) {
        // Clearing started makes the next read pass seekTimeUs to the reader before consuming
        // data.
        this.started = false;
        this.reader.seek();
        this.seekTimeUs = timeUs;
    }

    @Override
    public final boolean sniff(StreamInput streamInput) {
        int startPosition = 0;
        while (true) {
            BufferReader bufferReader = this.headerBuffer;
            streamInput.peekFully(bufferReader.data, 0, 10);
            bufferReader.setPosition(0);
            // 4801587 is the "ID3" tag marker; skip any leading ID3 tags
            if (bufferReader.readUnsignedInt24() == 4801587) {
                bufferReader.skipBytes(3);
                // An ID3 header is 10 bytes, and the synchsafe value is the size of the body after
                // it, so a tag size of 1000 moves startPosition on by 1010.
                int tagSize = bufferReader.readSynchSafeInt();
                startPosition += tagSize + 10;
                streamInput.advancePeekPosition(tagSize);
            } else {
                streamInput.resetPeekPosition();
                streamInput.advancePeekPosition(startPosition);
                if (this.firstFrameOffset == -1) {
                    this.firstFrameOffset = (long) startPosition;
                }
                int position = startPosition;
                int validFrames = 0;
                int totalFrameSize = 0;
                while (true) {
                    BufferedStreamInput input = (BufferedStreamInput) streamInput;
                    input.peekBytes(bufferReader.data, 0, 2, false);
                    bufferReader.setPosition(0);
                    // ADTS sync word check
                    if ((bufferReader.readUnsignedShort() & 65526) == 65520) {
                        int frames = validFrames + 1;
                        // Success needs at least four consecutive headers whose frame sizes add up
                        // to more than 188 bytes. Example: three 100-byte frames total 300, so
                        // reaching the fourth header gives frames 4 and returns true.
                        if (frames >= 4 && totalFrameSize > 188) {
                            return true;
                        }
                        input.peekBytes(bufferReader.data, 0, 4, false);
                        BitReader bits = this.bitReader;
                        bits.setBitPosition(14);
                        // Skipping 14 bits reaches the 13-bit frame length, which counts the
                        // header too. Six bytes have been peeked so far (2 then 4), so advancing
                        // by frameSize - 6 lands on the next header.
                        int frameSize = bits.readBits(13);
                        // A length of 6 or less cannot be a real frame, so it is treated as a
                        // false sync: the scan restarts one byte later and the counts reset.
                        if (frameSize <= 6) {
                            position++;
                            input.peekPosition = 0;
                            input.advancePeekPosition(position, false);
                            frames = 0;
                            totalFrameSize = 0;
                        } else {
                            input.advancePeekPosition(frameSize - 6, false);
                            totalFrameSize += frameSize;
                        }
                        validFrames = frames;
                    } else {
                        // No sync word at this offset, so the peek is reset, the next byte is
                        // tried and counting starts over.
                        position++;
                        input.peekPosition = 0;
                        input.advancePeekPosition(position, false);
                        validFrames = 0;
                        totalFrameSize = 0;
                    }
                    // Once the scan start has moved 8192 bytes past the tags, sniff gives up,
                    // which bounds how much of a non-matching stream it reads.
                    if (position - startPosition >= 8192) {
                        return false;
                    }
                }
            }
        }
    }

    @Override
    public final void init(VideoSource videoSource) {
        this.output = videoSource;
        IdGenerator idGenerator = new IdGenerator(0, 1);
        AacStreamReader streamReader = this.reader;
        streamReader.createTracks(videoSource, idGenerator);
        videoSource.release();
    }

    @Override
    public final int read(StreamInput streamInput, Timestamp timestamp) throws InterruptedIOException, UnsupportedEncodingException, CacheWriteException, ErrorCodeException, ParserException {
        // output must have been set by init; getClass() throws a NullPointerException otherwise.
        this.output.getClass();
        streamInput.getPeekPosition();
        BufferReader bufferReader = this.buffer;
        int read = streamInput.read(bufferReader.data, 0, 2048);
        boolean endOfInput = read == -1;
        if (!this.trackOutputSent) {
            // The seek map is attached once, before the end-of-input check, so even an empty
            // stream gets one.
            this.output.attach(new SegmentedSeekMap(-9223372036854775807L));
            this.trackOutputSent = true;
        }
        if (endOfInput) {
            // -1 reports end of input; otherwise 0 is returned after each chunk is consumed.
            return -1;
        }
        bufferReader.setPosition(0);
        // The limit marks how much of the 2048-byte array this read filled, so the reader never
        // sees stale bytes from an earlier chunk.
        bufferReader.setLimit(read);
        if (!this.started) {
            // The reader's clock starts at the last seek time, which is 0 before any seek.
            this.reader.timeUs = this.seekTimeUs;
            this.started = true;
        }
        this.reader.consume(bufferReader);
        return 0;
    }
}
