/*
 * Immutable comment frame, built with the tag "COMM", that holds a language, a description and an
 * optional text. equals and hashCode compare all three values. text may be null, but equals calls
 * equals on this object's language and description, so those must not be null.
 */
package app.core;

import java.util.Objects;

public final class CommentMetadata extends Id3Frame {
    public final String language;
    public final String description;
    public final String text;

    public CommentMetadata(String language, String description, String text) {
        super("COMM");
        this.language = language;
        this.description = description;
        this.text = text;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other != null) {
            Class<?> otherClass = other.getClass();
            // Only an object of exactly this class can be equal; a subclass instance never is.
            if (CommentMetadata.class == otherClass) {
                CommentMetadata comment = (CommentMetadata) other;
                if (this.description.equals(comment.description) && this.language.equals(comment.language) && Objects.equals(this.text, comment.text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int hash = TextFormat.combineHash(TextFormat.combineHash(527, 31, this.language), 31, this.description);
        String text = this.text;
        // A null text adds 0 to the hash, which matches Objects.equals treating two null texts as
        // equal.
        return hash + (text != null ? text.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return this.id + ": language=" + this.language + ", description=" + this.description + ", text=" + this.text;
    }
}
