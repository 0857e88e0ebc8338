// MIME type helpers of the media engine: the canonical spelling of a type, and whether a type's samples are all key frames.
package app.core;

import java.util.Locale;

public final class MimeTypes {
    private MimeTypes() {
    }

    /** The canonical spelling of mimeType: lower case, with known aliases replaced; null stays null. */
    public static String normalize(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        String type = mimeType.trim().toLowerCase(Locale.ROOT);
        switch (type) {
            case "audio/x-flac":
                return "audio/flac";
            case "audio/mp3":
                return "audio/mpeg";
            case "audio/x-wav":
                return "audio/wav";
            default:
                return type;
        }
    }

    /**
     * The type a decoder of another kind can play the format as, or null: a Dolby Vision stream
     * carries a base layer that plain HEVC (dvhe, dvh1), AVC (dvav, dva1) or AV1 (dav1) decoders read.
     */
    public static String alternativeMimeType(Format format) {
        if (!"video/dolby-vision".equals(format.sampleMimeType) || format.codecs == null) {
            return null;
        }
        String codec = format.codecs.trim();
        int dot = codec.indexOf('.');
        switch (dot < 0 ? codec : codec.substring(0, dot)) {
            case "dvhe":
            case "dvh1":
                return "video/hevc";
            case "dvav":
            case "dva1":
                return "video/avc";
            case "dav1":
                return "video/av01";
            default:
                return null;
        }
    }

    /** Whether every sample of the type can be decoded on its own, as with most audio and text. */
    public static boolean allSamplesAreSync(String mimeType, String codecs) {
        if (mimeType == null) {
            return false;
        }
        switch (mimeType) {
            case "audio/mpeg":
            case "audio/mpeg-L1":
            case "audio/mpeg-L2":
            case "audio/raw":
            case "audio/alaw":
            case "audio/mlaw":
            case "audio/flac":
            case "audio/ac3":
            case "audio/eac3":
            case "audio/eac3-joc":
            case "audio/opus":
            case "audio/vorbis":
                return true;
            case "audio/mp4a-latm":
                return codecs == null || !codecs.contains("mp4a.40.42");
            default:
                return mimeType.startsWith("text/") || mimeType.startsWith("application/");
        }
    }
}
