// Extracts the PCM samples of a RIFF/WAVE file: reads the fmt and data chunks, then hands the data to a WavTrackWriter.
package app.core;

/**
 * sniff only confirms the RIFF and WAVE ids at the head of the input, and init opens a single
 * audio track. The first read call walks the chunk headers once. It builds the WavTrackWriter from
 * the fmt chunk it found and hands the writer the byte range of the data chunk. Every later read
 * only feeds samples from the current position up to dataEnd. A seek just records its time, and
 * the next read passes that time to the writer before reading.
 */
public final class WavExtractor implements StreamExtractor {
    private static final int RIFF = 0x52494646;
    private static final int WAVE = 0x57415645;
    private static final int FMT = 0x666d7420;
    private static final int DATA = 0x64617461;
    private static final int TRACK_TYPE_AUDIO = 1;

    /**
     * The same scratch holds the 12-byte file header, each 8-byte chunk header and the fmt chunk
     * body.
     */
    private final BufferReader scratch = new BufferReader(16);
    private VideoSource output;
    private TrackOutput trackOutput;
    private WavFormat format;
    private SampleWriter writer;
    /**
     * Both are -1 until readHeaders reaches the data chunk; dataEnd is then the byte position
     * where the samples stop.
     */
    private long dataStart = -1;
    private long dataEnd = -1;
    /**
     * -1 means no seek is waiting; any other value is a time in microseconds for the next read to
     * apply.
     */
    private long pendingSeekTimeUs = -1;

    @Override
    public boolean sniff(StreamInput input) {
        // Peeks the RIFF id, a 4-byte size that is not checked, then the WAVE form id; a failed
        // peek means the input is not taken as WAV.
        this.scratch.reset(12);
        if (!input.tryPeekFully(this.scratch.data, 0, 12, true)) {
            return false;
        }
        if (this.scratch.readInt() != RIFF) {
            return false;
        }
        this.scratch.skipBytes(4);
        return this.scratch.readInt() == WAVE;
    }

    @Override
    public void init(VideoSource output) {
        this.output = output;
        this.trackOutput = output.openStream(0, TRACK_TYPE_AUDIO);
        output.release();
    }

    @Override
    public void seek(long position, long timeUs) {
        this.pendingSeekTimeUs = timeUs;
    }

    @Override
    public int read(StreamInput input, Timestamp seekPosition) throws ParserException {
        if (this.writer == null) {
            readHeaders(input);
            this.writer.queueBuffer((int) this.dataStart, this.dataEnd);
        }
        if (this.pendingSeekTimeUs != -1) {
            // Cleared after use, so one seek is applied once and not on every read.
            this.writer.seekTo(this.pendingSeekTimeUs);
            this.pendingSeekTimeUs = -1;
        }
        // These are the bytes of the data chunk still ahead of the input, so the writer stops
        // before any chunk that follows the data.
        long bytesLeft = this.dataEnd - input.getPosition();
        // -1 tells the caller the stream has ended; 0 asks to be called again.
        return this.writer.readSamples(input, bytesLeft) ? -1 : 0;
    }

    @Override
    public void release() {
    }

    /** Reads the chunks up to the start of the data chunk. */
    private void readHeaders(StreamInput input) throws ParserException {
        this.scratch.reset(12);
        input.readFully(this.scratch.data, 0, 12);
        // Only the RIFF id is checked here; the WAVE form id is not.
        if (this.scratch.readInt() != RIFF) {
            throw ParserException.create("not a RIFF file");
        }
        while (true) {
            this.scratch.reset(8);
            input.readFully(this.scratch.data, 0, 8);
            // Chunk ids are compared as big-endian ints, as read, while chunk sizes are
            // little-endian.
            int id = this.scratch.readInt();
            long size = readLittleEndianUnsignedInt();
            if (id == FMT) {
                this.scratch.reset((int) size);
                input.readFully(this.scratch.data, 0, (int) size);
                // Only the first 16 bytes of the fmt body are parsed; any extension bytes after
                // them are ignored.
                int formatType = readLittleEndianShort();
                int channels = readLittleEndianShort();
                int sampleRate = (int) readLittleEndianUnsignedInt();
                int bytesPerSecond = (int) readLittleEndianUnsignedInt();
                int blockAlign = readLittleEndianShort();
                int bitsPerSample = readLittleEndianShort();
                this.format = new WavFormat(formatType, channels, sampleRate, bytesPerSecond, blockAlign, bitsPerSample, 0);
                // Chunks are padded to even length, so an odd size leaves one pad byte to skip.
                if ((size & 1) == 1) {
                    input.skipFully(1);
                }
            } else if (id == DATA) {
                if (this.format == null) {
                    throw ParserException.create("data chunk before fmt chunk");
                }
                if (this.format.formatType != 1 && this.format.formatType != 3 && this.format.formatType != 0xFFFE) {
                    throw ParserException.create("unsupported WAV format type " + this.format.formatType);
                }
                this.dataStart = input.getPosition();
                long length = input.getLength();
                // A length of -1 means the length is unknown. Example: data starting at 44 with
                // size 1000 in a 500-byte file gives dataEnd 500.
                this.dataEnd = length == -1 ? this.dataStart + size : Math.min(this.dataStart + size, length);
                // This is about a tenth of a second of frames, and never less than one frame. For
                // example, 44100 Hz with blockAlign 4 gives max(4, 17640) = 17640 bytes.
                int maxInputSize = Math.max(this.format.blockAlign, this.format.sampleRate * this.format.blockAlign / 10);
                this.writer = new WavTrackWriter(this.output, this.trackOutput, this.format, "audio/raw", maxInputSize);
                // Returning here leaves the input at the first sample byte.
                return;
            } else {
                // Any other chunk is skipped together with its pad byte: size 5 skips 6.
                input.skipFully((int) (size + (size & 1)));
            }
        }
    }

    private int readLittleEndianShort() {
        // The low byte comes first: the bytes 0x10 0x00 give 16.
        return this.scratch.readUnsignedByte() | (this.scratch.readUnsignedByte() << 8);
    }

    private long readLittleEndianUnsignedInt() {
        // The top byte is widened to long before the shift, so sizes of 2^31 and more stay
        // positive.
        return this.scratch.readUnsignedByte() | (this.scratch.readUnsignedByte() << 8)
                | (this.scratch.readUnsignedByte() << 16) | ((long) this.scratch.readUnsignedByte() << 24);
    }
}
