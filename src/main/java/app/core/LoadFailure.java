// A failed playlist load: the error and how many times in a row loading that playlist has failed.
package app.core;

import java.io.IOException;

public final class LoadFailure {
    public final IOException error;
    public final int errorCount;

    public LoadFailure(IOException error, int errorCount) {
        this.error = error;
        this.errorCount = errorCount;
    }
}
