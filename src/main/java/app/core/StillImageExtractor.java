// Extractor for JPEG (kind 1) and HEIF (kind 0) still images: each file becomes one image sample at time 0.
package app.core;

public final class StillImageExtractor implements StreamExtractor {
    private static final long FTYP = 0x66747970L;
    private static final long[] HEIF_BRANDS = {0x68656963L, 0x68656978L, 0x6d696631L};

    /** Extractor flags from the factory; a still image is read the same way whatever they are. */
    public final int flags;
    public final byte kind;
    private final ImageReader delegate;
    private final BufferReader scratch = new BufferReader(4);

    public StillImageExtractor(int flags, byte kind) {
        this.flags = flags;
        this.kind = kind;
        this.delegate = kind == 1 ? new ImageReader(0xFFD8, 2, "image/jpeg") : new ImageReader(-1, -1, "image/heif");
    }

    @Override
    public boolean sniff(StreamInput input) {
        if (this.kind == 1) {
            return this.delegate.sniff(input);
        }
        // "ftyp" box with a HEIF brand.
        input.advancePeekPosition(4);
        this.scratch.reset(4);
        input.peekFully(this.scratch.data, 0, 4);
        if (this.scratch.readUnsignedInt() != FTYP) {
            return false;
        }
        this.scratch.reset(4);
        input.peekFully(this.scratch.data, 0, 4);
        long brand = this.scratch.readUnsignedInt();
        for (long heifBrand : HEIF_BRANDS) {
            if (brand == heifBrand) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void init(VideoSource output) {
        this.delegate.init(output);
    }

    @Override
    public void seek(long position, long timeUs) {
        this.delegate.seek(position, timeUs);
    }

    @Override
    public int read(StreamInput input, Timestamp seekPosition) {
        return this.delegate.read(input, seekPosition);
    }

    @Override
    public void release() {
    }
}
