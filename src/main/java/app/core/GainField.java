/*
 * Unpacks a 16-bit gain word into a name, an originator and a signed gain in tenths, with value
 * equality over all three fields.
 */
package app.core;

// Bits 0–8 gain magnitude, bit 9 sign, bits 10–12 originator, bits 13–15 name
public final class GainField {
    public final int name;
    public final int originator;

    public final float gain;

    public GainField(float gain, int name, int originator) {
        this.name = name;
        this.originator = originator;
        this.gain = gain;
    }

    /**
     * Example: 0x2205 has name 1, originator 0, the sign bit set and magnitude 5, giving gain
     * -0.5. A magnitude of 0 with the sign bit set gives -0.0.
     */
    public static GainField fromBits(int bitValues) {
        int name = (bitValues >> 13) & 7;

        // A zero name means no field
        if (name == 0) {
            return null;
        }

        boolean negative = (bitValues & 512) != 0;
        int sign = negative ? -1 : 1;
        float rawGain = bitValues & 511;
        float gain = (sign * rawGain) / 10.0f;
        int originator = (bitValues >> 10) & 7;

        GainField gainItem = new GainField(gain, name, originator);
        return gainItem;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof GainField)) {
            return false;
        }
        GainField other = (GainField) obj;
        // Float.compare treats -0.0 and 0.0 as different and NaN as equal to itself, and
        // Float.hashCode agrees with that.
        return this.name == other.name && this.originator == other.originator && Float.compare(this.gain, other.gain) == 0;
    }

    @Override
    public final int hashCode() {
        int base = ((this.name * 31) + this.originator) * 31;
        return base + Float.hashCode(this.gain);
    }

    @Override
    public final String toString() {
        return "GainField{name=" + this.name + ", originator=" + this.originator + ", gain=" + this.gain + "}";
    }
}
