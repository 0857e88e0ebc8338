/*
 * Holds three long components as an immutable value. equals compares all three and hashCode hashes
 * the same three, so equal triples hash alike and can serve as hash map keys. compareTo casts its
 * argument to LongTriple, which throws ClassCastException for any other type.
 */
package app.core;

import java.util.Objects;

public final class LongTriple implements Comparable {
    public final long major;
    public final long minor;
    public final long patch;

    public LongTriple(long major, long minor, long patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        LongTriple version = (LongTriple) obj;
        int cmp = Long.compare(this.major, version.major);
        if (cmp != 0) {
            return cmp;
        }
        cmp = Long.compare(this.minor, version.minor);
        if (cmp != 0) {
            return cmp;
        }
        return Long.compare(this.patch, version.patch);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LongTriple)) {
            return false;
        }
        LongTriple longTriple = (LongTriple) obj;
        return this.major == longTriple.major && this.minor == longTriple.minor && this.patch == longTriple.patch;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(Long.valueOf(this.major), Long.valueOf(this.minor), Long.valueOf(this.patch));
    }
}
