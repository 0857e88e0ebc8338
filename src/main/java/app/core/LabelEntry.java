// One label of a track: its text in one language.
package app.core;

public final class LabelEntry {
    public final String language;
    public final String value;

    public LabelEntry(String language, String value) {
        this.language = language;
        this.value = value;
    }
}
