// Work an Allocator runs as a loader on its loading thread: load does it (blocking), cancel asks a
// running load to stop early.
package app.core;

import java.io.IOException;

public interface LoadJob {
    void cancel();

    void load() throws IOException;
}
