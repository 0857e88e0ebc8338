/*
 * Models an ID3 MLLT (MPEG location lookup table) frame as an immutable-field value object.
 */
package app.core;

import java.util.Arrays;


public final class MpegLocationFrame extends Id3Frame {
    /**
     * The three reference intervals set the spacing of the lookup table; the two deviation arrays
     * hold the per-entry differences from those references.
     */
    public final int framesBetweenReference;
    public final int bytesBetweenReference;
    public final int millisecondsBetweenReference;
    public final int[] bytesDeviations;
    public final int[] millisecondsDeviations;

    /**
     * The arrays are stored as passed, without a copy, so equals and hashCode reflect any later
     * changes made to them.
     */
    public MpegLocationFrame(int i, int i2, int i3, int[] iArr, int[] iArr2) {
        super("MLLT");
        this.framesBetweenReference = i;
        this.bytesBetweenReference = i2;
        this.millisecondsBetweenReference = i3;
        this.bytesDeviations = iArr;
        this.millisecondsDeviations = iArr2;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z;
        if (this == obj) {
            z = true;
        } else if (obj == null || MpegLocationFrame.class != obj.getClass()) {
            return false;
        } else {
            int i = this.framesBetweenReference;
            int i2 = this.bytesBetweenReference;
            int i3 = this.millisecondsBetweenReference;
            int[] iArr = this.bytesDeviations;
            int[] iArr2 = this.millisecondsDeviations;
            MpegLocationFrame mpegLocationFrame = (MpegLocationFrame) obj;
            // The arrays are compared element by element, so two frames built from separate but
            // identical arrays are equal.
            if (i != mpegLocationFrame.framesBetweenReference || i2 != mpegLocationFrame.bytesBetweenReference || i3 != mpegLocationFrame.millisecondsBetweenReference || !Arrays.equals(iArr, mpegLocationFrame.bytesDeviations) || !Arrays.equals(iArr2, mpegLocationFrame.millisecondsDeviations)) {
                return false;
            }
            return true;
        }
        return z;
    }

    @Override
    public final int hashCode() {
        int i = this.framesBetweenReference;
        int i2 = this.bytesBetweenReference;
        int i3 = this.millisecondsBetweenReference;
        int[] iArr = this.bytesDeviations;
        // 527 is 17 × 31, which seeds the usual 31-multiplier chain. The fields are folded in the
        // same order as the constructor takes them, with each array hashed by content.
        int i4 = (((527 + i) * 31) + i2) * 31;
        int[] iArr2 = this.millisecondsDeviations;
        return Arrays.hashCode(iArr2) + (((((i4 + i3) * 31) + Arrays.hashCode(iArr)) * 31));
    }
}
