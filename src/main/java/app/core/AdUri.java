// The address of one ad in an ad group (MediaTrackGroup.formats); equal when the URIs are.
package app.core;

import android.net.Uri;

import java.util.Objects;

public final class AdUri {
    public final Uri uri;

    public AdUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AdUri && Objects.equals(uri, ((AdUri) other).uri);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uri);
    }
}
