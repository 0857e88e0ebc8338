// Reads ADTS-framed AAC from consecutive chunks: finds each frame header, gives the track its format
// from the first header and writes every frame's payload as one sample of 1024 audio frames.
package app.core;

import java.util.Collections;

public final class AacStreamReader {
    /**
     * Indexed by the 4-bit sampling-frequency field of the header; parseHeader treats an index of
     * 13 or more as a false sync.
     */
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private static final int STATE_FINDING_SYNC = 0;
    private static final int STATE_READING_HEADER = 1;
    private static final int STATE_READING_SAMPLE = 2;

    private final boolean exposeId3;
    private final String language;
    private final int roleFlags;
    private final String containerMimeType;
    /**
     * Nine bytes hold the longest header, 7 bytes plus the 2-byte CRC.
     */
    private final BufferReader header = new BufferReader(9);
    private String formatId;
    private TrackOutput output;
    private boolean formatSent;
    private int state;
    private int bytesRead;
    private int headerLength;
    private int sampleSize;
    private int lastByte;
    private long sampleDurationUs;
    /** Time of the next sample; the extractor sets it to the seek time before the first chunk. */
    public long timeUs;

    public AacStreamReader(boolean exposeId3, String language, int roleFlags, String containerMimeType) {
        this.exposeId3 = exposeId3;
        this.language = language;
        this.roleFlags = roleFlags;
        this.containerMimeType = containerMimeType;
        this.timeUs = -9223372036854775807L;
    }

    /**
     * Must run before consume, which writes to output and builds the format with formatId.
     */
    public void createTracks(VideoSource videoSource, IdGenerator idGenerator) {
        idGenerator.generateNewId2();
        this.formatId = idGenerator.id;
        this.output = videoSource.openStream(idGenerator.currentId, 1);
    }

    /** Forgets a partly read frame, as after a seek. */
    public void seek() {
        this.state = STATE_FINDING_SYNC;
        this.bytesRead = 0;
        this.lastByte = 0;
    }

    /**
     * State and bytesRead carry a part-read header or payload from one chunk to the next.
     */
    public void consume(BufferReader data) {
        while (data.bytesLeft() > 0) {
            switch (this.state) {
                case STATE_FINDING_SYNC:
                    findSync(data);
                    break;
                case STATE_READING_HEADER:
                    // bytesRead starts at 2 here, because findSync has already put the two sync
                    // bytes in the buffer.
                    int toCopy = Math.min(data.bytesLeft(), this.headerLength - this.bytesRead);
                    data.readBytes(this.header.data, this.bytesRead, toCopy);
                    this.bytesRead += toCopy;
                    if (this.bytesRead == this.headerLength) {
                        parseHeader();
                    }
                    break;
                default:
                    int bytes = Math.min(data.bytesLeft(), this.sampleSize - this.bytesRead);
                    // Only the payload reaches the output; the header and CRC bytes stay in the
                    // header buffer.
                    this.output.sampleData(data, bytes, 0);
                    this.bytesRead += bytes;
                    if (this.bytesRead == this.sampleSize) {
                        this.output.sampleMetadata(this.timeUs, 1, this.sampleSize, 0, null);
                        // At 44100 Hz each frame adds 1024 * 1000000 / 44100 = 23219 µs (integer
                        // division).
                        this.timeUs += this.sampleDurationUs;
                        this.state = STATE_FINDING_SYNC;
                        this.bytesRead = 0;
                        // Clearing lastByte stops a trailing 0xFF in the payload from pairing with
                        // the first byte of the next chunk.
                        this.lastByte = 0;
                    }
                    break;
            }
        }
    }

    /** Looks for the twelve set bits of a sync word followed by layer 0. */
    private void findSync(BufferReader data) {
        // Scans the backing array directly and moves the reader's position once, at the end.
        byte[] bytes = data.data;
        int position = data.position;
        int limit = data.limit;
        while (position < limit) {
            int current = bytes[position++] & 255;
            // Mask 0xF6 checks the top four bits and the two layer bits, and ignores bits 3 and 0.
            // So 0xF1 and 0xF9 match, while 0xF3 (layer 1) gives 0xF2 and does not.
            if (this.lastByte == 255 && (current & 0xF6) == 0xF0) {
                this.header.data[0] = (byte) 255;
                this.header.data[1] = (byte) current;
                // A clear protection-absent bit means a CRC follows. So 0xF0 gives a 9-byte header
                // and 0xF1 gives 7 bytes.
                boolean hasCrc = (current & 1) == 0;
                this.headerLength = hasCrc ? 9 : 7;
                this.bytesRead = 2;
                this.state = STATE_READING_HEADER;
                data.setPosition(position);
                return;
            }
            // Kept across chunks, so a sync word split between two chunks is still found.
            this.lastByte = current;
        }
        data.setPosition(position);
    }

    private void parseHeader() {
        BitReader bits = new BitReader(this.header.data, this.headerLength);
        // Skips the 12 sync bits, the version bit, the 2 layer bits and the protection bit.
        bits.skipBits(16);
        int audioObjectType = bits.readBits(2) + 1;
        int sampleRateIndex = bits.readBits(4);
        bits.skipBits(1);
        int channelConfig = bits.readBits(3);
        bits.skipBits(4);
        // The frame length counts the header, so a length below headerLength cannot be a frame.
        int frameLength = bits.readBits(13);
        if (sampleRateIndex >= SAMPLE_RATES.length || frameLength < this.headerLength) {
            // Not a real header: look for the next sync word.
            this.state = STATE_FINDING_SYNC;
            this.bytesRead = 0;
            this.lastByte = 0;
            return;
        }
        int sampleRate = SAMPLE_RATES[sampleRateIndex];
        // The format comes from the first valid header only; later headers change just the
        // duration and size.
        if (!this.formatSent) {
            // AudioSpecificConfig packs 5 bits of object type, 4 of rate index and 4 of channel
            // config. For type 2, index 4 and 2 channels this gives 0x12 0x10.
            byte[] audioSpecificConfig = {
                    (byte) ((audioObjectType << 3) | (sampleRateIndex >> 1)),
                    (byte) (((sampleRateIndex & 1) << 7) | (channelConfig << 3))};
            WeatherConfig builder = new WeatherConfig();
            builder.id = this.formatId;
            builder.containerMimeType = MimeTypes.normalize(this.containerMimeType);
            builder.sampleMimeType = "audio/mp4a-latm";
            builder.codecs = "mp4a.40." + audioObjectType;
            builder.channelCount = channelConfig;
            builder.sampleRate = sampleRate;
            builder.initializationData = Collections.singletonList(audioSpecificConfig);
            builder.language = this.language;
            builder.roleFlags = this.roleFlags;
            this.output.format(new Format(builder));
            this.formatSent = true;
        }
        this.sampleDurationUs = 1024L * 1000000L / sampleRate;
        this.sampleSize = frameLength - this.headerLength;
        this.bytesRead = 0;
        this.state = STATE_READING_SAMPLE;
        // An empty payload is written at once, because the sample branch runs only while the chunk
        // still has bytes.
        if (this.sampleSize == 0) {
            this.output.sampleMetadata(this.timeUs, 1, 0, 0, null);
            this.timeUs += this.sampleDurationUs;
            this.state = STATE_FINDING_SYNC;
            this.lastByte = 0;
        }
    }
}
