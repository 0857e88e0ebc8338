/*
 * Immutable pair of flags for 4K and Dolby Vision support, with equals, hashCode and toString
 * defined over both.
 */
package app.core;

public final class AerialSupport {
    public final boolean fourK;
    public final boolean dolbyVision;

    public AerialSupport(boolean fourK, boolean dolbyVision) {
        this.fourK = fourK;
        this.dolbyVision = dolbyVision;
    }


    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AerialSupport)) return false;
        AerialSupport that = (AerialSupport) other;
        if (this.fourK != that.fourK) return false;
        if (this.dolbyVision != that.dolbyVision) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false. So (fourK=true,
        // dolbyVision=false) hashes to 31 * 1231 + 1237 = 39398.
        int h = Boolean.hashCode(this.fourK);
        h = 31 * h + Boolean.hashCode(this.dolbyVision);
        return h;
    }

    @Override
    public final String toString() {
        return "AerialSupport(fourK=" + this.fourK + ", dolbyVision=" + this.dolbyVision + ")";
    }
}
