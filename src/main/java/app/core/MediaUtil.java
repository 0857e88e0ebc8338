// The media engine's small conversions: bundle field keys, playout durations at a speed, which audio encodings the sink plays.
package app.core;

public final class MediaUtil {
    private MediaUtil() {
    }

    /** Short stable key for a bundle field. */
    public static String toKeyString(int field) {
        return Util.intToStringMaxRadix(field);
    }

    public static String fieldKey(int field) {
        return Util.intToStringMaxRadix(field);
    }

    /** How long mediaDuration of media takes to play out at the given speed. */
    public static long scaleDuration(long mediaDuration, float speed) {
        return Util.getPlayoutDurationForMediaDuration(mediaDuration, speed);
    }

    /** Whether the sink can play the AudioFormat encoding: the linear PCM ones. */
    public static boolean isPlayableEncoding(int encoding) {
        return Util.isEncodingLinearPcm(encoding);
    }
}
