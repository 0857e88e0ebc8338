/*
 * Immutable holder of an int value with an enabled flag.
 */
package app.core;

public final class IntBoolPair {
    public final int value;
    public final boolean enabled;

    public IntBoolPair(int i, int value, boolean enabled) {
        this.value = value;
        this.enabled = enabled;
    }
}
