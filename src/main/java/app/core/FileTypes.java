/*
 * Guesses a media container's type code from its MIME type or its file name, for ExtractorFactory2
 * to try that extractor first: 0 AC-3, 1 AC-4, 2 ADTS, 3 AMR, 4 FLAC, 5 FLV, 6 Matroska, 7 MP3,
 * 8 MP4, 9 Ogg, 10 MPEG-PS, 11 MPEG-TS, 12 WAV, 13 WebVTT, 14 JPEG, 15 MIDI, 16 AVI, 17 PNG,
 * 18 WebP, 19 BMP, 20 HEIF, 21 AVIF; -1 when unknown.
 */
package app.core;

import android.net.Uri;

import java.util.Locale;

/**
 * Both lookups turn a media source into one shared integer code without reading any content.
 * inferFromMimeType matches the normalized, lower-cased MIME type exactly, and inferFromUri tests
 * the ending of the URI's last path segment. Either one returns -1 when nothing matches, so a
 * result from one can be compared with the other.
 */
public final class FileTypes {
    private FileTypes() {
    }

    public static int inferFromMimeType(String mimeType) {
        if (mimeType == null) {
            // A null type gives -1 here, before normalize is reached.
            return -1;
        }
        // Each case is an exact string match after normalizing and lower-casing, so "AUDIO/FLAC"
        // gives 4.
        switch (MimeTypes.normalize(mimeType).toLowerCase(Locale.ROOT)) {
            case "audio/ac3":
            case "audio/eac3":
            case "audio/eac3-joc":
                return 0;
            case "audio/ac4":
                return 1;
            case "audio/mp4a-latm":
            case "audio/aac":
                return 2;
            case "audio/3gpp":
            case "audio/amr":
            case "audio/amr-wb":
                return 3;
            case "audio/flac":
                return 4;
            case "video/x-flv":
                return 5;
            case "video/x-matroska":
            case "audio/x-matroska":
            case "video/webm":
            case "audio/webm":
            case "application/x-webm":
                return 6;
            case "audio/mpeg":
                return 7;
            case "video/mp4":
            case "audio/mp4":
            case "application/mp4":
                return 8;
            case "audio/ogg":
            case "video/ogg":
            case "application/ogg":
                return 9;
            case "video/mp2p":
                return 10;
            case "video/mp2t":
                return 11;
            case "audio/wav":
            case "audio/x-wav":
            case "audio/vnd.wave":
                return 12;
            case "text/vtt":
                return 13;
            case "image/jpeg":
                return 14;
            case "audio/midi":
            case "audio/x-midi":
                return 15;
            case "video/x-msvideo":
            case "video/avi":
                return 16;
            case "image/png":
                return 17;
            case "image/webp":
                return 18;
            case "image/bmp":
                return 19;
            case "image/heif":
            case "image/heic":
                return 20;
            case "image/avif":
                return 21;
            default:
                // Any type not listed above, including an empty string, gives -1.
                return -1;
        }
    }

    public static int inferFromUri(Uri uri) {
        String name = uri.getLastPathSegment();
        // A URI without path segments has no last segment, so there is no name to test.
        if (name == null) {
            return -1;
        }
        // Lower-casing first lets "SONG.MP3" match ".mp3" and give 7.
        name = name.toLowerCase(Locale.ROOT);
        if (name.endsWith(".ac3") || name.endsWith(".ec3")) {
            // The tests run top down and the first matching ending decides the code.
            return 0;
        } else if (name.endsWith(".ac4")) {
            return 1;
        } else if (name.endsWith(".adts") || name.endsWith(".aac")) {
            return 2;
        } else if (name.endsWith(".amr")) {
            return 3;
        } else if (name.endsWith(".flac")) {
            return 4;
        } else if (name.endsWith(".flv")) {
            return 5;
        } else if (name.endsWith(".mid") || name.endsWith(".midi") || name.endsWith(".smf")) {
            return 15;
        } else if (name.startsWith(".mk", name.length() - 4) || name.endsWith(".webm")) {
            // The .mk test above checks a four-character ending. "clip.mkv" has length 8, so it
            // looks at offset 4, where ".mkv" starts with ".mk". For names shorter than four
            // characters the offset is negative, and startsWith returns false instead of throwing.
            return 6;
        } else if (name.endsWith(".mp3")) {
            return 7;
        } else if (name.endsWith(".mp4") || name.startsWith(".m4", name.length() - 4) || name.startsWith(".mp4", name.length() - 5)
                || name.startsWith(".cmf", name.length() - 5) || name.endsWith(".mov")) {
            // Besides ".mp4" and ".mov", this takes any four-character ending that starts with
            // ".m4", such as ".m4a". It also takes five-character endings starting with ".mp4" or
            // ".cmf": "seg.cmfv" gives 8.
            return 8;
        } else if (name.startsWith(".og", name.length() - 4) || name.endsWith(".opus")) {
            // Any four-character ".og" ending, such as ".ogg" or ".oga", and the five-character
            // ".opus" give 9.
            return 9;
        } else if (name.endsWith(".ps") || name.endsWith(".mpeg") || name.endsWith(".mpg") || name.endsWith(".m2p")) {
            return 10;
        } else if (name.endsWith(".ts")) {
            // This is reached only after the MPEG-PS endings above have failed to match.
            return 11;
        } else if (name.endsWith(".wav") || name.endsWith(".wave")) {
            return 12;
        } else if (name.endsWith(".vtt") || name.endsWith(".webvtt")) {
            return 13;
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return 14;
        } else if (name.endsWith(".avi")) {
            return 16;
        } else if (name.endsWith(".png")) {
            return 17;
        } else if (name.endsWith(".webp")) {
            return 18;
        } else if (name.endsWith(".bmp") || name.endsWith(".dib")) {
            return 19;
        } else if (name.endsWith(".heic") || name.endsWith(".heif")) {
            return 20;
        } else if (name.endsWith(".avif")) {
            return 21;
        }
        // A name with no known ending, or no extension at all, gives -1.
        return -1;
    }
}
