// A video's size in pixels as the renderer reports it; DEFAULT is the unknown size.
package app.core;

public final class Scale {
    public static final Scale DEFAULT = new Scale(0, 0);

    public final int width;
    public final int height;

    public Scale(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Scale)) {
            return false;
        }
        Scale other = (Scale) obj;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return (217 + width) * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
