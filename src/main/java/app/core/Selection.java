/*
 * Value object pairing a tab name with a map of positions, with equality, hashing and text form
 * all computed over both fields.
 */
package app.core;

import java.util.Map;

public final class Selection {
    public final Map positions;
    public final String tab;

    public Selection(String tab, Map positions) {
        // Dereferencing tab throws at construction when it is null, so later calls to
        // tab.hashCode() can rely on it being non-null.
        tab.getClass();
        this.tab = tab;
        this.positions = positions;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Selection) {
                Selection other = (Selection) obj;
                if (StringUtils.areEqual(this.tab, other.tab)) {
                    if (this.positions.equals(other.positions)) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Combines exactly the two fields that equals compares, keeping hashing consistent with
        // equality.
        return this.positions.hashCode() + (this.tab.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Selection(tab=" + this.tab + ", positions=" + this.positions + ")";
    }
}
