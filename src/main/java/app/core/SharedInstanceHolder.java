/*
 * Exposes one shared instance through INSTANCE; it carries no state.
 */
package app.core;

public final class SharedInstanceHolder {
    public static final SharedInstanceHolder INSTANCE = new SharedInstanceHolder();
}
