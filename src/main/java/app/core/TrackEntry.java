// An in-band event message (emsg): scheme, value, duration, id and the message bytes.
package app.core;

import java.util.Arrays;
import java.util.Objects;

/**
 * Holds one in-band event message as fixed values. Two messages are equal when all five fields
 * match, comparing the message bytes by content, and hashCode follows that same rule.
 */
public final class TrackEntry implements MetadataProvider {
    public final String schemeIdUri;
    public final String value;
    public final long durationMs;
    public final long id;
    public final byte[] messageData;

    public TrackEntry(String schemeIdUri, String value, long durationMs, long id, byte[] messageData) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.durationMs = durationMs;
        this.id = id;
        this.messageData = messageData;
    }

    @Override
    public byte[] getData() {
        // Returns the stored array itself, so writing into it changes this message and its
        // equality and hash.
        return this.messageData;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TrackEntry other = (TrackEntry) obj;
        // Arrays.equals compares the bytes, so two messages with equal content in separate arrays
        // count as equal.
        return this.durationMs == other.durationMs && this.id == other.id && Objects.equals(this.schemeIdUri, other.schemeIdUri)
                && Objects.equals(this.value, other.value) && Arrays.equals(this.messageData, other.messageData);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes the bytes by content, matching equals.
        return Objects.hash(this.schemeIdUri, this.value, this.durationMs, this.id) * 31 + Arrays.hashCode(this.messageData);
    }

    @Override
    public String toString() {
        // The message bytes are left out of the text.
        return "EMSG: scheme=" + this.schemeIdUri + ", id=" + this.id + ", durationMs=" + this.durationMs + ", value=" + this.value;
    }
}
