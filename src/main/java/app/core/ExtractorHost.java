/*
 * Supplies StreamExtractor arrays and offers lifecycle hooks that default to no-ops; only
 * createExtractors must be implemented.
 */
package app.core;

import android.net.Uri;

import java.util.Map;

public interface ExtractorHost {
    default void onStart() {
    }

    default void onBind(DialogFactory dialogFactory) {
    }

    StreamExtractor[] createExtractors();

    /**
     * By default the URL and headers are ignored.
     */
    default StreamExtractor[] extractorsFor(Uri url, Map headers) {
        return createExtractors();
    }

    default void onEnd() {
    }
}
