// Asks the device which decoders take a MIME type, with or without secure (DRM) and tunneled playback.
package app.core;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class CodecHelper {
    private CodecHelper() {
    }

    /** The decoders of mimeType, in the device's order; a feature asked for must be supported, one not asked for must not be required. */
    public static List queryDecoders(String mimeType, boolean secure, boolean tunneling) throws DecoderException {
        MediaCodecInfo[] infos;
        // Any runtime failure while listing the codecs is rethrown as a DecoderException, so
        // callers handle one checked error.
        try {
            infos = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
        } catch (RuntimeException e) {
            throw new DecoderException("Failed to query underlying media codecs", e);
        }
        ArrayList decoders = new ArrayList();
        for (MediaCodecInfo info : infos) {
            if (info.isEncoder()) {
                continue;
            }
            // The type is matched ignoring case. A codec that lists the type more than once in
            // different cases adds one entry per match. Each entry carries the requested mimeType,
            // not the codec's own spelling of it.
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(mimeType)) {
                    continue;
                }
                MediaCodecInfo.CodecCapabilities capabilities;
                try {
                    capabilities = info.getCapabilitiesForType(type);
                } catch (IllegalArgumentException e) {
                    // The codec lists the type but can't describe it: skip it.
                    continue;
                }
                // For example, with secure false and tunneling true, a codec that requires secure
                // playback is dropped, and so is one that lacks tunneled playback.
                if (!featureAllowed(capabilities, MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback, secure)
                        || !featureAllowed(capabilities, MediaCodecInfo.CodecCapabilities.FEATURE_TunneledPlayback, tunneling)) {
                    continue;
                }
                String name = info.getName();
                boolean softwareOnly;
                // From API 29 the platform reports whether a codec is software-only; before that,
                // the name prefixes of the platform's software codecs are used instead.
                if (Build.VERSION.SDK_INT >= 29) {
                    softwareOnly = info.isSoftwareOnly();
                } else {
                    String lower = name.toLowerCase(Locale.ROOT);
                    softwareOnly = lower.startsWith("omx.google.") || lower.startsWith("c2.android.");
                }
                // Detached-surface support is queried only on API 35 and up, and is false on older
                // versions.
                boolean detachedSurface = Build.VERSION.SDK_INT >= 35
                        && capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_DetachedSurface);
                decoders.add(new CodecInfo(name, mimeType, capabilities, softwareOnly, detachedSurface));
            }
        }
        // An empty list means that no decoder matched; it is not an error.
        return decoders;
    }

    /**
     * When wanted is true, the feature must be supported. When it is false, only codecs that
     * require the feature are ruled out, so a codec that merely offers it still passes.
     */
    private static boolean featureAllowed(MediaCodecInfo.CodecCapabilities capabilities, String feature, boolean wanted) {
        return wanted ? capabilities.isFeatureSupported(feature) : !capabilities.isFeatureRequired(feature);
    }
}
