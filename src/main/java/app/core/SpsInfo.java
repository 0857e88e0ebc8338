/*
 * What an H.265 sequence parameter set tells of the video: profile, coded and displayed size, bit
 * depths, colour, pixel aspect ratio, reordering depth and sub-layer count.
 */
package app.core;

/**
 * A plain holder filled in one constructor call, with no checks or derived values of its own.
 */
public final class SpsInfo {
    public final ProfileInfo profile;
    /**
     * The sub-layer count is this plus one, so 0 means a single sub-layer.
     */
    public final int maxSubLayersMinus1;
    public final int decodedWidth;
    public final int decodedHeight;
    public final int width;
    public final int height;
    /**
     * Bit depth is this value plus 8, so 2 stands for 10-bit luma samples; the chroma field below
     * works the same way.
     */
    public final int lumaBitDepthMinus8;
    public final int chromaBitDepthMinus8;
    /**
     * Width over height of one pixel; 1.0 means square pixels.
     */
    public final float pixelAspectRatio;
    public final int maxNumReorderPics;
    public final int colorSpace;
    public final int colorRange;
    public final int colorTransfer;

    public SpsInfo(ProfileInfo profile, int maxSubLayersMinus1, int decodedWidth, int decodedHeight, int width, int height,
                   int lumaBitDepthMinus8, int chromaBitDepthMinus8, float pixelAspectRatio, int maxNumReorderPics,
                   int colorSpace, int colorRange, int colorTransfer) {
        this.profile = profile;
        this.maxSubLayersMinus1 = maxSubLayersMinus1;
        this.decodedWidth = decodedWidth;
        this.decodedHeight = decodedHeight;
        this.width = width;
        this.height = height;
        this.lumaBitDepthMinus8 = lumaBitDepthMinus8;
        this.chromaBitDepthMinus8 = chromaBitDepthMinus8;
        this.pixelAspectRatio = pixelAspectRatio;
        this.maxNumReorderPics = maxNumReorderPics;
        this.colorSpace = colorSpace;
        this.colorRange = colorRange;
        this.colorTransfer = colorTransfer;
    }
}
