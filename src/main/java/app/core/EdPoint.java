/*
 * Immutable holder of four BigInteger coordinates x, y, z and t, with value equality, a hash and a
 * readable toString.
 */
package app.core;

import java.math.BigInteger;

public final class EdPoint {
    public final BigInteger x;
    public final BigInteger y;
    public final BigInteger z;
    public final BigInteger t;

    public EdPoint(BigInteger bigInteger, BigInteger bigInteger2, BigInteger bigInteger3, BigInteger bigInteger4) {
        this.x = bigInteger;
        this.y = bigInteger2;
        this.z = bigInteger3;
        this.t = bigInteger4;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof EdPoint) {
            EdPoint edPoint = (EdPoint) obj;
            // Compares each stored coordinate exactly, with no scaling or normalization, so all
            // four values must match.
            return this.x.equals(edPoint.x) && this.y.equals(edPoint.y) && this.z.equals(edPoint.z) && this.t.equals(edPoint.t);
        }
        return false;
    }

    public int hashCode() {
        // Folds the four hashes with multiplier 31 in x, y, z, t order, consistent with equals.
        return (((((this.x.hashCode() * 31) + this.y.hashCode()) * 31) + this.z.hashCode()) * 31) + this.t.hashCode();
    }

    public String toString() {
        return "EdPoint(x=" + this.x + ", y=" + this.y + ", z=" + this.z + ", t=" + this.t + ")";
    }
}
