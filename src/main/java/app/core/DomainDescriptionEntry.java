/*
 * Holds a domain, a description and a value under the fixed frame id "----". Two entries are equal
 * when all three strings are equal.
 */
package app.core;

public final class DomainDescriptionEntry extends Id3Frame {
    public final String description;
    public final String domain;
    public final String value;

    public DomainDescriptionEntry(String domain, String description, String value) {
        super("----");
        this.domain = domain;
        this.description = description;
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        DomainDescriptionEntry other = (DomainDescriptionEntry) obj;
        // All three fields are dereferenced, so a null field throws here and in hashCode.
        return this.description.equals(other.description)
                && this.domain.equals(other.domain)
                && this.value.equals(other.value);
    }

    @Override
    public final int hashCode() {
        // Folds domain and then description into a running hash that starts from 527, then adds
        // the value's hash.
        return this.value.hashCode() + TextFormat.combineHash(TextFormat.combineHash(527, 31, this.domain), 31, this.description);
    }

    @Override
    public final String toString() {
        // The value is left out of this text.
        return this.id + ": domain=" + this.domain + ", description=" + this.description;
    }
}
