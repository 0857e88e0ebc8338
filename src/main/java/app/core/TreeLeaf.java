// An MP4 box without children: its type (flags) and its content.
package app.core;

public final class TreeLeaf extends BitFlags {
    public final BufferReader data;

    public TreeLeaf(int type, BufferReader data) {
        super(type);
        this.data = data;
    }
}
