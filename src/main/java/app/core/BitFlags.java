/*
 * Base class for an int of bit flags. It can OR in new flags and test whether all of a set of bits
 * is present. When built with the flags constructor, toString shows the value as four characters.
 * The no-argument constructor falls back to Object.toString.
 */
package app.core;

public abstract class BitFlags {
    public int flags;

    public BitFlags(final int flags) {
        this.kind = 1;
        this.flags = flags;
    }

    public static String fourCcToString(final int fourCc) {
        // Takes one byte per character, from the high byte down. For example, 0x41424344 gives
        // "ABCD".
        return "" + (char) (fourCc >> 24 & 255) + (char) (fourCc >> 16 & 255) + (char) (fourCc >> 8 & 255) + (char) (fourCc & 255);
    }

    public void addFlags(final int newFlags) {
        this.flags = newFlags | flags;
    }

    public boolean hasFlags(final int selection) {
        // True only when every selected bit is set. With flags 0b0110, selection 0b0010 gives true
        // and 0b0011 gives false. A selection of 0 is always true.
        return (this.flags & selection) == selection;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0:
                return super.toString();
            default:
                return fourCcToString(this.flags);
        }
    }


    // 1 when the flags hold a four-character code, 0 otherwise
    public final byte kind;

    public BitFlags() {
        this.kind = 0;
    }
}
