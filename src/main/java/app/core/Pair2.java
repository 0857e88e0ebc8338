/*
 * An immutable pair of two values; equal to another pair with equal first and second values.
 */
package app.core;

import java.io.Serializable;
import java.util.Objects;

/**
 * Holds two values. getFirst, first, getKey and component1 all return the first value, and
 * getSecond, second and component2 the second. equals and hashCode compare both values without
 * failing on null.
 */
public final class Pair2<A, B> implements Serializable {
    public final A first;
    public final B second;

    public Pair2(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public final A getFirst() {
        return this.first;
    }

    public final B getSecond() {
        return this.second;
    }

    public final A first() {
        return this.first;
    }

    public final B second() {
        return this.second;
    }

    public final A getKey() {
        return this.first;
    }

    public final A component1() {
        return this.first;
    }

    public final B component2() {
        return this.second;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Type arguments are erased, so pairs with equal values are equal whatever types they were
        // declared with.
        if (!(other instanceof Pair2)) {
            return false;
        }
        Pair2<?, ?> pair = (Pair2<?, ?>) other;
        return Objects.equals(this.first, pair.first) && Objects.equals(this.second, pair.second);
    }

    @Override
    public final int hashCode() {
        A first = this.first;
        // Null hashes as 0. Example: ("a", null) gives 97 * 31 + 0 = 3007, since "a".hashCode() is
        // 97.
        int hash = first == null ? 0 : first.hashCode();
        B second = this.second;
        return hash * 31 + (second == null ? 0 : second.hashCode());
    }

    @Override
    public final String toString() {
        // Example: a pair of 1 and null prints as "(1, null)".
        return "(" + this.first + ", " + this.second + ')';
    }
}
