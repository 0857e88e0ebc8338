/*
 * Codec string helpers: the RFC 6381 string of an H.265 stream's profile, tier and level.
 */
package app.core;

public final class Flags {
    private Flags() {
    }

    /** For example "hvc1.1.6.L93.B0": space and profile, compatibility flags, tier and level, constraints. */
    public static String buildCodecString(int profileSpace, boolean tierFlag, int profileIdc, int compatibilityFlags, int[] constraintBytes, int levelIdc) {
        StringBuilder codecs = new StringBuilder("hvc1.");
        if (profileSpace > 0) {
            codecs.append((char) ('A' + profileSpace - 1));
        }
        codecs.append(profileIdc).append('.').append(Integer.toHexString(Integer.reverse(compatibilityFlags)).toUpperCase());
        codecs.append('.').append(tierFlag ? 'H' : 'L').append(levelIdc);
        int last = constraintBytes.length;
        while (last > 0 && constraintBytes[last - 1] == 0) {
            last--;
        }
        for (int i = 0; i < last; i++) {
            codecs.append('.').append(Integer.toHexString(constraintBytes[i]).toUpperCase());
        }
        return codecs.toString();
    }

    /** Whether any attribute flag is set. */
    public static boolean hasFlag(int attributes) {
        return attributes != 0;
    }

    /** Whether caption content shows nothing: null, empty or only white space. */
    public static boolean matches(String content) {
        return content == null || content.trim().isEmpty();
    }
}
