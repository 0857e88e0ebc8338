/*
 * Combines a list of predicates into one predicate that holds only when every element holds.
 * Elements are checked in list order and checking stops at the first false. Equality and hashing
 * follow the list, and toString prints the elements comma-separated inside Predicates.and(...).
 */
package app.core;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import app.core.Predicate;

public final class AndPredicate implements Predicate, Serializable {
    public final List predicates;

    /**
     * The given list is stored as is, so later changes to it change this predicate's results.
     */
    public AndPredicate(List list) {
        this.predicates = list;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof AndPredicate) {
            return this.predicates.equals(((AndPredicate) obj).predicates);
        }
        return false;
    }

    @Override
    public final boolean apply(Object obj) {
        // An empty list yields true. Every element must be a Predicate, or the cast fails at that
        // element.
        int i = 0;
        while (true) {
            List list = this.predicates;
            if (i < list.size()) {
                if (!((Predicate) list.get(i)).apply(obj)) {
                    return false;
                }
                i++;
            } else {
                return true;
            }
        }
    }

    /**
     * Built from the list's hash, so two instances that are equal under equals also hash the same.
     */
    public final int hashCode() {
        return this.predicates.hashCode() + 306654252;
    }

    public final String toString() {
        List list = this.predicates;
        StringBuilder sb = new StringBuilder("Predicates.and(");
        boolean first = true;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (!first) {
                sb.append(',');
            }
            sb.append(next);
            first = false;
        }
        sb.append(')');
        return sb.toString();
    }
}
