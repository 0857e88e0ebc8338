// What a RequestInterceptor needs to create and configure a codec: the codec, its MediaFormat, the output surface, the crypto and the adapter's context.
package app.core;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

public final class CodecConfiguration {
    public final CodecInfo codecInfo;
    public final MediaFormat format;
    /** Null to configure without an output surface. */
    public final Surface surface;
    public final MediaCrypto crypto;
    /** Handed to the adapter the codec is wrapped in. */
    public final Object context;

    public CodecConfiguration(CodecInfo codecInfo, MediaFormat format, Surface surface, MediaCrypto crypto, Object context) {
        this.codecInfo = codecInfo;
        this.format = format;
        this.surface = surface;
        this.crypto = crypto;
        this.context = context;
    }
}
