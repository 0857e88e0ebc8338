/*
 * A fixed-capacity Sample array with a fill count, current format and released flag.
 */
package app.core;

public final class SlotHolder {
    public Format format;
    public final Sample[] slots;
    public boolean released;
    public int size;

    public SlotHolder(int sizeCap) {
        this.slots = new Sample[sizeCap];
        this.released = false;
    }
}
