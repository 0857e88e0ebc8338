// Reads AC-4 sync frames from consecutive chunks: each frame (sync word, size, frame data and the
// optional CRC) becomes one sample; the first frame's table of contents gives the sample rate and
// the samples per frame.
package app.core;

public final class Ac4Reader {
    private static final int STATE_FINDING_SYNC = 0;
    private static final int STATE_READING_HEADER = 1;
    private static final int STATE_READING_SAMPLE = 2;
    /**
     * The number of bytes buffered and parsed before each frame. They are also written as the
     * first bytes of the sample.
     */
    private static final int HEADER_SIZE = 16;
    /** Samples per frame at 48 kHz for each frame_rate_index. */
    private static final int[] SAMPLES_PER_FRAME_48K = {2002, 2000, 1920, 1601, 1600, 1001, 1000, 960, 800, 800, 480, 400, 400, 2048};

    private final String language;
    private final int roleFlags;
    private final String containerMimeType;
    private final BufferReader header = new BufferReader(HEADER_SIZE);
    private String formatId;
    private TrackOutput output;
    private boolean formatSent;
    private int state;
    private int bytesRead;
    private int lastByte;
    private int sampleSize;
    private long sampleDurationUs;
    /** Time of the next sample; the extractor sets it before the first chunk. */
    public long timeUs;

    public Ac4Reader(String language, int roleFlags, String containerMimeType) {
        this.language = language;
        this.roleFlags = roleFlags;
        this.containerMimeType = containerMimeType;
        this.timeUs = -9223372036854775807L;
    }

    public void createTracks(VideoSource videoSource, IdGenerator idGenerator) {
        idGenerator.generateNewId2();
        this.formatId = idGenerator.id;
        this.output = videoSource.openStream(idGenerator.currentId, 1);
    }

    /** Forgets a partly read frame, as after a seek. */
    public void reset() {
        this.state = STATE_FINDING_SYNC;
        this.bytesRead = 0;
        this.lastByte = 0;
    }

    public void consume(BufferReader data) {
        while (data.bytesLeft() > 0) {
            switch (this.state) {
                case STATE_FINDING_SYNC:
                    while (data.bytesLeft() > 0) {
                        int current = data.readUnsignedByte();
                        // The sync word is 0xAC40 or 0xAC41. parseHeader adds 2 bytes to the frame
                        // size for 0xAC41.
                        if (this.lastByte == 0xAC && (current == 0x40 || current == 0x41)) {
                            this.header.data[0] = (byte) 0xAC;
                            this.header.data[1] = (byte) current;
                            this.bytesRead = 2;
                            this.state = STATE_READING_HEADER;
                            break;
                        }
                        // Kept across chunks, so a sync word split between chunks is still found.
                        this.lastByte = current;
                    }
                    break;
                case STATE_READING_HEADER:
                    int toCopy = Math.min(data.bytesLeft(), HEADER_SIZE - this.bytesRead);
                    data.readBytes(this.header.data, this.bytesRead, toCopy);
                    this.bytesRead += toCopy;
                    if (this.bytesRead == HEADER_SIZE) {
                        parseHeader();
                        // Any frame shorter than the 16 bytes already buffered is dropped.
                        // Scanning restarts after the buffered bytes, not within them.
                        if (this.sampleSize < HEADER_SIZE) {
                            // Too short to be a frame: look for the next sync word.
                            reset();
                            break;
                        }
                        this.header.setPosition(0);
                        // bytesRead stays at 16, so the sample branch reads only the remaining
                        // sampleSize - 16 bytes.
                        this.output.sampleData(this.header, HEADER_SIZE, 0);
                        this.state = STATE_READING_SAMPLE;
                    }
                    break;
                default:
                    int bytes = Math.min(data.bytesLeft(), this.sampleSize - this.bytesRead);
                    this.output.sampleData(data, bytes, 0);
                    this.bytesRead += bytes;
                    if (this.bytesRead == this.sampleSize) {
                        this.output.sampleMetadata(this.timeUs, 1, this.sampleSize, 0, null);
                        this.timeUs += this.sampleDurationUs;
                        // Also clears lastByte, so the frame's last byte cannot start a false
                        // sync.
                        reset();
                    }
                    break;
            }
        }
    }

    /** Reads the frame size and, from the table of contents, the sample rate and frame length. */
    private void parseHeader() {
        BitReader bits = new BitReader(this.header.data, HEADER_SIZE);
        int syncWord = bits.readBits(16);
        // The escape value 0xFFFF means a 24-bit size follows, which makes the fixed header 7
        // bytes. For sync 0xAC40 and size 512 the sample is 516 bytes; for 0xAC41 it is 518.
        int frameSize = bits.readBits(16);
        int headerSize = 4;
        if (frameSize == 0xFFFF) {
            frameSize = bits.readBits(24);
            headerSize = 7;
        }
        this.sampleSize = headerSize + frameSize + (syncWord == 0xAC41 ? 2 : 0);
        // The fields are read in bitstream order. Any change to a read or skip shifts every later
        // field.
        int bitstreamVersion = bits.readBits(2);
        if (bitstreamVersion == 3) {
            bitstreamVersion += readVariableBits(bits, 2);
        }
        bits.skipBits(10);
        // The 3-bit field is read only when the flag bit is 1, because the && short-circuits.
        if (bits.readBits(1) == 1 && bits.readBits(3) > 0) {
            bits.skipBits(2);
        }
        int sampleRate = bits.readBits(1) == 1 ? 48000 : 44100;
        int frameRateIndex = bits.readBits(4);
        // At 48 kHz with index 2 this gives 1920 samples and a duration of 1920 * 1000000 / 48000
        // = 40000 µs. At 44.1 kHz it gives 2048 * 1000000 / 44100 = 46439 µs.
        int samplesPerFrame = sampleRate == 44100 || frameRateIndex >= SAMPLES_PER_FRAME_48K.length
                ? 2048 : SAMPLES_PER_FRAME_48K[frameRateIndex];
        this.sampleDurationUs = samplesPerFrame * 1000000L / sampleRate;
        if (!this.formatSent) {
            WeatherConfig builder = new WeatherConfig();
            builder.id = this.formatId;
            builder.containerMimeType = MimeTypes.normalize(this.containerMimeType);
            builder.sampleMimeType = "audio/ac4";
            // The channel count is fixed at 2 and is not read from the stream.
            builder.channelCount = 2;
            builder.sampleRate = sampleRate;
            builder.language = this.language;
            builder.roleFlags = this.roleFlags;
            this.output.format(new Format(builder));
            this.formatSent = true;
        }
    }

    /** AC-4 variable_bits: groups of bits, each followed by a flag that says another group follows. */
    private static int readVariableBits(BitReader bits, int groupBits) {
        // With 2-bit groups, reading 1 with the flag set gives (1 + 1) << 2 = 8. Reading 3 next
        // with the flag clear returns 11.
        int value = 0;
        while (true) {
            value += bits.readBits(groupBits);
            if (bits.readBits(1) == 0) {
                return value;
            }
            value = (value + 1) << groupBits;
        }
    }
}
