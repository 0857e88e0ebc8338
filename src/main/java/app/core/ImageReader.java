// Reads a whole still image (PNG, BMP, WebP, AVIF ...) as one key-frame sample at time 0 of a single image track.
package app.core;

public final class ImageReader {
    private static final int TRACK_TYPE_IMAGE = 4;
    private static final int READ_CHUNK = 1024;

    /** The file's first bytes (signatureLength of them), or -1 when the caller sniffs itself. */
    private final int signature;
    private final int signatureLength;
    private final String mimeType;
    private final BufferReader scratch = new BufferReader(4);
    private TrackOutput output;
    private int sampleSize;
    private boolean ended;

    public ImageReader(int signature, int signatureLength, String mimeType) {
        this.signature = signature;
        this.signatureLength = signatureLength;
        this.mimeType = mimeType;
    }

    /** Whether the input starts with the signature. */
    public boolean sniff(StreamInput input) {
        if (this.signatureLength <= 0) {
            return false;
        }
        this.scratch.reset(this.signatureLength);
        input.peekFully(this.scratch.data, 0, this.signatureLength);
        int value = 0;
        for (int i = 0; i < this.signatureLength; i++) {
            value = (value << 8) | this.scratch.readUnsignedByte();
        }
        return value == this.signature;
    }

    public void init(VideoSource source) {
        this.output = source.openStream(1024, TRACK_TYPE_IMAGE);
        WeatherConfig builder = new WeatherConfig();
        builder.containerMimeType = this.mimeType;
        builder.sampleMimeType = this.mimeType;
        this.output.format(new Format(builder));
        source.release();
        source.attach(new SegmentedSeekMap(-9223372036854775807L));
    }

    /** Reads the next chunk of the image; at the end of the input the whole image becomes one sample. */
    public int read(StreamInput input, Timestamp timestamp) {
        if (this.ended) {
            return -1;
        }
        int read = this.output.sampleData(input, READ_CHUNK, true);
        if (read == -1) {
            this.output.sampleMetadata(0L, 1, this.sampleSize, 0, null);
            this.ended = true;
            return -1;
        }
        this.sampleSize += read;
        return 0;
    }

    /** Starts over: a seek to position 0 reads the image again. */
    public void seek(long position, long timeUs) {
        if (position == 0) {
            this.sampleSize = 0;
            this.ended = false;
        }
    }
}
