// Where one sample's bytes lie in a sample queue (absolute offset, size) and its crypto data
// (a ByteSegment; null for clear samples), as read out of the queue.
package app.core;

public final class SampleInfo {
    public int size;
    public long offset;
    public Object encryptionInfo;
}
