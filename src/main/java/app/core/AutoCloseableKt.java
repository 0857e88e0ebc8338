/*
 * Closes a resource once the block that used it has ended: after a failure (cause) a failure of
 * close is added to it as suppressed, so the block's own exception is the one thrown.
 */
package app.core;

public final class AutoCloseableKt {
    public static void closeFinally(AutoCloseable closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            try {
                closeable.close();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return;
        }
        try {
            closeable.close();
        } catch (Throwable e) {
            cause.addSuppressed(e);
        }
    }
}
