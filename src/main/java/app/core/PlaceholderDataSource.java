/*
 * Data source that never yields data: open always fails with an IOException, read is unsupported,
 * and the other calls do nothing.
 */
package app.core;

import android.net.Uri;

import java.io.IOException;

public final class PlaceholderDataSource implements DataSource {

    public static final PlaceholderDataSource INSTANCE = new PlaceholderDataSource();

    @Override
    public final void addTransferListener(TransferListener transferListener) {
    }

    @Override
    public final Uri getUri() {
        return null;
    }

    @Override
    public final void close() {
    }

    @Override
    public final long open(DataRequest dataSpec) {
        // The IOException is checked but open declares none, so sneakyThrow rethrows it unchecked;
        // the throw keyword is never reached because sneakyThrow never returns normally.
        throw sneakyThrow(new IOException("PlaceholderDataSource cannot be opened"));
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) {
        throw new UnsupportedOperationException();
    }

    /* Throws a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
