/*
 * ID3 PRIV frame holding an owner string and raw data bytes, with value equality over both.
 */
package app.core;

import java.util.Arrays;

public final class PrivFrame extends Id3Frame {

    public final byte[] data;

    public final String owner;

    public PrivFrame(String str, byte[] bArr) {
        super("PRIV");
        this.owner = str;
        this.data = bArr;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || PrivFrame.class != obj.getClass()) {
            return false;
        }
        PrivFrame other = (PrivFrame) obj;
        // Data is compared by content, which matches the Arrays.hashCode term in hashCode; a null
        // owner would throw here.
        if (!this.owner.equals(other.owner) || !Arrays.equals(this.data, other.data)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return TextFormat.combineHash(527, 31, this.owner) + Arrays.hashCode(this.data);
    }

    @Override
    public final String toString() {
        // Prints only the frame id and the owner, never the data bytes.
        return this.id + ": owner=" + this.owner;
    }
}
