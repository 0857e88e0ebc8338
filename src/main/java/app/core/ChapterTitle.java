// The title of a chapter, with its language when known.
package app.core;

import java.util.Objects;

public final class ChapterTitle {
    public final String language;
    public final String text;

    public ChapterTitle(String language, String text) {
        this.language = language;
        this.text = text;
    }

    /**
     * Two titles are equal only when both language and text match, and Objects.equals lets either
     * field be null; so a title with a null language equals another with a null language and the
     * same text.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChapterTitle)) {
            return false;
        }
        ChapterTitle other = (ChapterTitle) obj;
        return Objects.equals(this.language, other.language) && Objects.equals(this.text, other.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.language, this.text);
    }

    /**
     * Only the text is shown, so titles that differ only in language print alike.
     */
    @Override
    public String toString() {
        return this.text;
    }
}
