/*
 * Immutable pair of width and height in which -1 marks an unknown dimension; UNSPECIFIED has both
 * dimensions unknown.
 */
package app.core;

public final class ViewSize {
    public static final ViewSize UNSPECIFIED = new ViewSize(-1, -1);
    public final int height;
    public final int width;

    static {
        new ViewSize(0, 0);
        MediaUtil.toKeyString(0);
        MediaUtil.toKeyString(1);
    }

    public ViewSize(int width, int height) {
        boolean z;
        // Each side must be -1 or at least 0; for example (-2, 10) fails StringUtils2.require.
        if ((width == -1 || width >= 0) && (height == -1 || height >= 0)) {
            z = true;
        } else {
            z = false;
        }
        StringUtils2.require(z);
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof ViewSize) {
            ViewSize videoSize = (ViewSize) obj;
            if (this.width == videoSize.width && this.height == videoSize.height) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The 16-bit halves of width are swapped before the XOR with height, so swapped sizes hash
        // differently: 1920x1080 gives 0x07800438, while 1080x1920 gives 0x04380780.
        return this.height ^ ((this.width >>> 16) | (this.width << 16));
    }

    @Override
    public final String toString() {
        // Produces text such as 1920x1080, or -1x-1 for UNSPECIFIED.
        return this.width + "x" + this.height;
    }
}
