/*
 * Immutable token holding a char symbol, a kind byte and text, optionally tagged with a position.
 */
package app.core;

public final class CharToken {
    public final String text;
    public final char symbol;
    public final byte kind;
    public final int position;

    /**
     * This form sets position to -1. Both ints are narrowed by casts, so kind 300 is stored as 44.
     */
    public CharToken(int ch, int kind, String text) {
        this.text = text;
        this.symbol = (char) ch;
        this.kind = (byte) kind;
        this.position = -1;
    }

    public CharToken(String text, int ch, int kind, int position) {
        this.text = text;
        this.symbol = (char) ch;
        this.kind = (byte) kind;
        this.position = position;
    }
}
