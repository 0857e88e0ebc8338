/*
 * Holds a text string and reports one fixed type code through TypeProvider, the same for every
 * instance.
 */
package app.core;

public final class TypedText implements TypeProvider {
    public final String text;

    public TypedText(String s) {
        this.text = s;
    }

    @Override
    public final int getType() {
        return 1852994675;
    }
}
