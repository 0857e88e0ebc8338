/*
 * Value class for an ID3 GEOB frame holding a MIME type, filename, description and raw bytes.
 * Equality and hashing cover all four, so two frames with identical content compare equal.
 */
package app.core;

import java.util.Arrays;
import java.util.Objects;

public final class GeobFrame extends Id3Frame {
    public final String mimeType;
    public final String filename;
    public final String description;
    public final byte[] data;

    public GeobFrame(String mimeType, String filename, String description, byte[] data) {
        super("GEOB");
        this.mimeType = mimeType;
        this.filename = filename;
        this.description = description;
        this.data = data;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || GeobFrame.class != other.getClass()) {
            return false;
        }
        GeobFrame geobFrame = (GeobFrame) other;
        // The MIME type may be null and is compared null-safely; the data bytes are compared by
        // content, not by reference.
        return Objects.equals(this.mimeType, geobFrame.mimeType) && this.filename.equals(geobFrame.filename) && this.description.equals(geobFrame.description) && Arrays.equals(this.data, geobFrame.data);
    }

    @Override
    public final int hashCode() {
        String str = this.mimeType;
        // 527 seeds the hash as 17 * 31. Filename and description are then chained through
        // TextFormat.combineHash with multiplier 31, and the array hash is added last.
        int hash = TextFormat.combineHash(TextFormat.combineHash((527 + (str != null ? str.hashCode() : 0)) * 31, 31, this.filename), 31, this.description);
        return Arrays.hashCode(this.data) + hash;
    }

    @Override
    public final String toString() {
        // The byte payload is left out of the text form.
        StringBuilder sb = new StringBuilder(id);
        sb.append(": mimeType=");
        sb.append(this.mimeType);
        sb.append(", filename=");
        sb.append(this.filename);
        sb.append(", description=");
        sb.append(this.description);
        return sb.toString();
    }
}
