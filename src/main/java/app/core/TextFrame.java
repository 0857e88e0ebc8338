// An ID3 text information frame (T***): a description and its text values.
package app.core;

import java.util.Objects;

/**
 * Equality and hash both use id, description and values, so equal frames always hash alike.
 */
public final class TextFrame extends Id3Frame {
    public final String description;
    public final ImmutableList values;

    public TextFrame(String id, String description, ImmutableList values) {
        super(id);
        this.description = description;
        this.values = values;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass() means only another TextFrame can match, not some other Id3Frame
        // with the same fields.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TextFrame other = (TextFrame) obj;
        // description is compared null-tolerantly. id and values have equals called on them
        // directly, so both must be non-null.
        return this.id.equals(other.id) && Objects.equals(this.description, other.description) && this.values.equals(other.values);
    }

    @Override
    public int hashCode() {
        // Objects.hash is given the same three fields that equals compares.
        return Objects.hash(this.id, this.description, this.values);
    }

    @Override
    public String toString() {
        // A frame with id "TXXX" and description "mood" prints "TXXX: description=mood: values="
        // followed by the list's own text.
        return this.id + ": description=" + this.description + ": values=" + this.values;
    }
}
