/*
 * Immutable carrier for one frame: a sequence number, a key-frame flag and the payload bytes.
 */
package app.core;

public final class EncodedFrame {
    public final int sequence;
    public final byte[] payload;
    public final boolean isKeyFrame;

    public EncodedFrame(int sequence, boolean isKeyFrame, byte[] payload) {
        this.sequence = sequence;
        this.payload = payload;
        this.isKeyFrame = isKeyFrame;
    }
}
