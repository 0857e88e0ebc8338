// An audio stream's shape as the processors see it: sample rate, channel count, encoding and bytes per frame.
package app.core;

import java.util.Objects;

public final class AudioFormat {
    /** No format yet; also what an inactive processor answers to configure. */
    public static final AudioFormat NOT_SET = new AudioFormat(-1, -1, -1);

    /** Sample rate in Hz. */
    public final int sampleRate;
    /** Channel count. */
    public final int channelCount;
    /** The android.media.AudioFormat encoding. */
    public final int encoding;
    /** Bytes per frame, or -1 when the encoding is not linear PCM. */
    public final int bytesPerFrame;

    public AudioFormat(int sampleRate, int channelCount, int encoding) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.encoding = encoding;
        this.bytesPerFrame = Util.isEncodingLinearPcm(encoding) ? bytesPerSample(encoding) * channelCount : -1;
    }

    private static int bytesPerSample(int encoding) {
        switch (encoding) {
            case 3:
                return 1;
            case 2:
            case 268435456:
                return 2;
            case 21:
            case 1342177280:
                return 3;
            default:
                return 4;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AudioFormat)) {
            return false;
        }
        AudioFormat other = (AudioFormat) obj;
        return sampleRate == other.sampleRate && channelCount == other.channelCount && encoding == other.encoding;
    }

    @Override
    public int hashCode() {
        return Objects.hash(sampleRate, channelCount, encoding);
    }

    @Override
    public String toString() {
        return "AudioFormat[sampleRate=" + sampleRate + ", channelCount=" + channelCount + ", encoding=" + encoding + "]";
    }
}
