/*
 * Immutable timed line of text with value equality on both fields, so equal lines work as set or
 * map keys.
 */
package app.core;

public final class LyricLine {
    public final long timeMs;
    public final String text;

    public LyricLine(long timeMs, String text) {
        // getClass throws NullPointerException for null text, so text is never null and hashCode
        // can call it directly.
        text.getClass();
        this.timeMs = timeMs;
        this.text = text;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LyricLine)) {
            return false;
        }
        LyricLine o = (LyricLine) other;
        if (this.timeMs != o.timeMs) {
            return false;
        }
        if (!StringUtils2.areEqual(this.text, o.text)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int result = Long.hashCode(this.timeMs);
        // Combines the time hash and the text hash with the usual multiplier of 31, matching the
        // fields equals compares.
        return (result * 31) + this.text.hashCode();
    }

    public String toString() {
        return "LyricLine(timeMs=" + this.timeMs + ", text=" + this.text + ")";
    }
}
