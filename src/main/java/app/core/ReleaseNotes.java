/*
 * Holds a version string, a title and a list of items in final fields, and builds equality,
 * hashing and a text form from all three. Both equals and hashCode read every field directly, so
 * version, title and items must not be null when these methods run.
 */
package app.core;

import java.util.List;

public final class ReleaseNotes {
    public final List items;
    public final String title;
    public final String version;

    public ReleaseNotes(String version, String title, List items) {
        this.version = version;
        this.title = title;
        this.items = items;
    }

    public final List getItems() {
        return this.items;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getVersion() {
        return this.version;
    }

    @Override
    public final boolean equals(Object other) {
        // Two instances are equal only when version, title and items all match.
        return this == other || ((other instanceof ReleaseNotes) && this.version.equals(((ReleaseNotes) other).version) && this.title.equals(((ReleaseNotes) other).title) && this.items.equals(((ReleaseNotes) other).items));
    }

    @Override
    public final int hashCode() {
        int hash = this.version.hashCode();
        int hash2 = TextFormat.hashStep(hash * 31, 31, this.title);
        // Boolean.hashCode(true) only adds a fixed term, so the hash still depends only on
        // version, title and items, which keeps it consistent with equals.
        return Boolean.hashCode(true) + ((this.items.hashCode() + hash2) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ReleaseNotes(version=");
        sb.append(this.version);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", items=");
        sb.append(this.items);
        // The pending flag in the text is always written as true; no field backs it.
        sb.append(", pending=true)");
        return sb.toString();
    }
}
