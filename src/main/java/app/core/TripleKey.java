/*
 * Immutable composite key of two strings and a ResourceKey, with field-by-field equality and a
 * matching Objects.hash, for use in hash-based collections.
 */
package app.core;

import java.util.Objects;

public final class TripleKey {
    public final String first;
    public final String second;
    public final ResourceKey resourceKey;

    public TripleKey(String first, String second, ResourceKey resourceKey) {
        this.first = first;
        this.second = second;
        this.resourceKey = resourceKey;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof TripleKey)) {
                return false;
            }
            TripleKey tripleKey = (TripleKey) obj;
            // Calls equals on this instance's own fields, so a null first, second or resourceKey
            // here throws NullPointerException.
            if (!this.first.equals(tripleKey.first) || !this.second.equals(tripleKey.second) || !this.resourceKey.equals(tripleKey.resourceKey)) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        return Objects.hash(this.first, this.second, this.resourceKey);
    }
}
