// Color of a video stream: color space, range and transfer, HDR static info and bit depths.
package app.core;

import java.util.Arrays;
import java.util.Objects;

public final class ColorInfo {
    public final int colorSpace;
    public final int colorRange;
    public final int colorTransfer;
    public final byte[] hdrStaticInfo;
    public final int lumaBitdepth;
    public final int chromaBitdepth;

    public ColorInfo(int colorSpace, int colorRange, int colorTransfer, byte[] hdrStaticInfo, int lumaBitdepth, int chromaBitdepth) {
        this.colorSpace = colorSpace;
        this.colorRange = colorRange;
        this.colorTransfer = colorTransfer;
        this.hdrStaticInfo = hdrStaticInfo;
        this.lumaBitdepth = lumaBitdepth;
        this.chromaBitdepth = chromaBitdepth;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The instanceof test also rejects null.
        if (!(obj instanceof ColorInfo)) {
            return false;
        }
        ColorInfo other = (ColorInfo) obj;
        // hdrStaticInfo is compared by content, so two instances with separate but byte-equal
        // arrays are equal. Two null arrays also match each other.
        return colorSpace == other.colorSpace && colorRange == other.colorRange && colorTransfer == other.colorTransfer
                && lumaBitdepth == other.lumaBitdepth && chromaBitdepth == other.chromaBitdepth
                && Arrays.equals(hdrStaticInfo, other.hdrStaticInfo);
    }

    @Override
    public int hashCode() {
        // The array's content hash is combined with the hash of the five ints, so objects that are
        // equal under equals always share a hash code. A null array contributes 0.
        return Objects.hash(colorSpace, colorRange, colorTransfer, lumaBitdepth, chromaBitdepth) * 31 + Arrays.hashCode(hdrStaticInfo);
    }
}
