/*
 * Recognizes AVIF or WebP image streams by peeking at their header signatures, and hands all real
 * parsing to an ImageReader built for the matching MIME type. The variant byte picks the format
 * twice: once in the constructor and once in sniff. Variant 1 means WebP and variant 0 means AVIF.
 * The init, read and seek calls go unchanged to the delegate, and release does nothing. Callers
 * are expected to sniff first and then init before reading, which is the order the delegate
 * receives.
 */
package app.core;

import app.core.BufferReader;

public final class AvifWebpExtractor implements StreamExtractor {
    public final byte variant;
    public final BufferReader scratch;
    public final ImageReader delegate;

    /**
     * Both branches allocate the same four-byte scratch buffer that sniff reuses on every call;
     * only the delegate's MIME type differs.
     */
    public AvifWebpExtractor(byte variant) {
        this.variant = variant;
        switch (variant) {
            case 1:
                this.scratch = new BufferReader(4);
                this.delegate = new ImageReader(-1, -1, "image/webp");
                return;
            default:
                this.scratch = new BufferReader(4);
                this.delegate = new ImageReader(-1, -1, "image/avif");
                return;
        }
    }

    private final void resetState() {
    }

    private final void flushState() {
    }

    @Override // app.core.StreamExtractor
    public final boolean sniff(StreamInput streamInput) {
        switch (this.variant) {
            case 0:
                // "ftyp" box followed by the "avif" brand
                BufferedStreamInput input = (BufferedStreamInput) streamInput;
                // Skips the four-byte box size field, so the following peek lands on the box type.
                input.advancePeek(4, false);
                BufferReader buffer = this.scratch;
                buffer.reset(4);
                // Each check peeks four bytes into the scratch buffer's array and compares them as
                // one value. The first mismatch returns false without peeking further.
                input.peek(buffer.data, 0, 4, false);
                if (buffer.readUnsignedInt() != 1718909296L) {
                    return false;
                }
                buffer.reset(4);
                input.peek(buffer.data, 0, 4, false);
                // Both the box type and the brand must match; a file with any other brand in this
                // position is rejected.
                if (buffer.readUnsignedInt() != 1635150182L) {
                    return false;
                }
                return true;
            default:
                // "RIFF" header followed by the "WEBP" form type
                BufferReader webpBuffer = this.scratch;
                webpBuffer.reset(4);
                BufferedStreamInput webpInput = (BufferedStreamInput) streamInput;
                webpInput.peek(webpBuffer.data, 0, 4, false);
                if (webpBuffer.readUnsignedInt() != 1380533830) {
                    return false;
                }
                // Skips the four-byte RIFF size field that sits between the two signatures.
                webpInput.advancePeek(4, false);
                webpBuffer.reset(4);
                webpInput.peek(webpBuffer.data, 0, 4, false);
                if (webpBuffer.readUnsignedInt() != 1464156752) {
                    return false;
                }
                return true;
        }
    }

    @Override // app.core.StreamExtractor
    public final void init(VideoSource videoSource) {
        switch (this.variant) {
            case 0:
                this.delegate.init(videoSource);
                return;
            default:
                this.delegate.init(videoSource);
                return;
        }
    }

    @Override // app.core.StreamExtractor
    public final int read(StreamInput streamInput, Timestamp timestamp) {
        switch (this.variant) {
            case 0:
                return this.delegate.read(streamInput, timestamp);
            default:
                return this.delegate.read(streamInput, timestamp);
        }
    }

    @Override // app.core.StreamExtractor
    public final void seek(long position, long timeUs) {
        switch (this.variant) {
            case 0:
                this.delegate.seek(position, timeUs);
                return;
            default:
                this.delegate.seek(position, timeUs);
                return;
        }
    }

    @Override // app.core.StreamExtractor
    public final void release() {
        switch (this.variant) {
            case 0:
                return;
            default:
                return;
        }
    }
}
