/*
 * Buffered output stream that can be reused. close flushes and closes the current target and marks
 * the stream closed, after which reset may attach a new target with an empty buffer.
 */
package app.core;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

public final class CloseAwareOutputStream extends BufferedOutputStream {
    public boolean closed;

    public final void reset(OutputStream out) {
        // reset is accepted only after close. Setting count to 0 drops anything left in the
        // buffer.
        StringUtils.checkState(this.closed);
        this.out = out;
        this.count = 0;
        this.closed = false;
    }

    @Override
    public final void close() {
        // closed is set before flushing, so even a failed close still permits reset.
        this.closed = true;
        Throwable failure = null;

        try {
            this.flush();
        } catch (Throwable flushError) {
            failure = flushError;
        }

        try {
            this.out.close();
        } catch (Throwable closeError) {
            // The first failure wins: a close error is reported only when the flush succeeded.
            if (failure == null) {
                failure = closeError;
            }
        }

        if (failure != null) {
            String tag = Util.TAG;
            throw sneakyThrow(failure);
        }
    }

    public CloseAwareOutputStream(OutputStream out) {
        super(out);
    }

    public CloseAwareOutputStream(OutputStream out, int size) {
        super(out, size);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
