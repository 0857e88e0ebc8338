// Told by a PlaylistTracker when a playlist was refreshed and when loading one failed.
package app.core;

import android.net.Uri;

public interface PlaylistListener {
    void onChanged();

    /** Returns true when the failure led to another location or track being chosen. */
    boolean onError(Uri uri, LoadFailure failure, boolean forceRetry);
}
