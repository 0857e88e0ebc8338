/*
 * Answer of the activation-status poll: the code is not confirmed yet, ask again.
 */
package app.core;

public final class PendingResult extends CloseableUtils {
    public static final PendingResult INSTANCE = new PendingResult();
}
