/*
 * Stateless singleton subclass of CloseableUtils, used through INSTANCE.
 */
package app.core;

public final class EmptyHolder extends CloseableUtils {

    public static final EmptyHolder INSTANCE = new EmptyHolder();
}
