/*
 * Adapts an ImageReader to the StreamExtractor interface and picks the reader's settings from a
 * format byte once, at construction. After that, every call goes straight to the same delegate.
 * The switches on format in init, sniff, seek and read run the same call in each branch, so the
 * format only matters when the reader is built.
 */
package app.core;

public final class ImageExtractor implements StreamExtractor {
    public final ImageReader delegate;
    public final byte format;

    public ImageExtractor(byte b) {
        this.format = b;
        // Only value 1 selects the reader set up for "image/png". Value 0 and every other byte
        // fall through to the "image/bmp" reader, so format 0 yields BMP.
        switch (b) {
            case 1: {
                this.delegate = new ImageReader(0x8950, 2, "image/png");
                break;
            }
            default: {
                this.delegate = new ImageReader(0x424D, 2, "image/bmp");
                break;
            }
        }
    }

    @Override
    public final void init(VideoSource source) {
        switch (this.format) {
            case 0: {
                this.delegate.init(source);
                break;
            }
            default: {
                this.delegate.init(source);
                break;
            }
        }
    }

    @Override
    public final boolean sniff(StreamInput input) {
        switch (this.format) {
            case 0: {
                return this.delegate.sniff(input);
            }
            default: {
                return this.delegate.sniff(input);
            }
        }
    }

    @Override
    public final void seek(long position, long time) {
        ImageReader delegate;
        switch (this.format) {
            case 0: {
                delegate = this.delegate;
                break;
            }
            default: {
                delegate = this.delegate;
                break;
            }
        }
        delegate.seek(position, time);
    }

    /**
     * Releasing does nothing here and does not pass the call on to the delegate.
     */
    @Override
    public final void release() {
    }

    @Override
    public final int read(StreamInput input, Timestamp timestamp) {
        switch (this.format) {
            case 0: {
                return this.delegate.read(input, timestamp);
            }
            default: {
                return this.delegate.read(input, timestamp);
            }
        }
    }

    private final void closeState() {
    }

    private final void resetState() {
    }
}
