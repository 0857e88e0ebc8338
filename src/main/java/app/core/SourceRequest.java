/*
 * The location a playlist switch asks for.
 */
package app.core;

import android.net.Uri;

public final class SourceRequest {
    public final Uri uri;

    public SourceRequest(Uri uri) {
        this.uri = uri;
    }
}
