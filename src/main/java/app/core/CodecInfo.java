// One decoder the device offers for a MIME type: its name, capabilities and what it can take.
package app.core;

import android.content.Context;
import android.media.MediaCodecInfo;

public final class CodecInfo {
    public final String name;
    /** The MIME type the codec was queried for. */
    public final String mimeType;
    public final MediaCodecInfo.CodecCapabilities capabilities;
    /** A software-only codec. */
    public final boolean flag;
    /** Can be configured without an output surface and given one later. */
    public final boolean supportsDetachedSurface;
    /** Can switch resolution without being reconfigured. */
    public final boolean adaptive;

    public CodecInfo(String name, String mimeType, MediaCodecInfo.CodecCapabilities capabilities, boolean softwareOnly, boolean supportsDetachedSurface) {
        this.name = name;
        this.mimeType = mimeType;
        this.capabilities = capabilities;
        this.flag = softwareOnly;
        this.supportsDetachedSurface = supportsDetachedSurface;
        this.adaptive = capabilities != null && capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback);
    }

    /**
     * Whether the codec takes the format: a video's size and frame rate, an audio's sample rate and
     * channel count within the capabilities; with checkProfile the codec must also list profiles.
     */
    public final boolean canDecode(Context context, Format format, boolean checkProfile) {
        MediaCodecInfo.CodecCapabilities caps = this.capabilities;
        if (caps == null) {
            return true;
        }
        MediaCodecInfo.VideoCapabilities video = caps.getVideoCapabilities();
        if (video != null && format.width > 0 && format.height > 0) {
            boolean sizeOk = format.frameRate > 0
                    ? video.areSizeAndRateSupported(format.width, format.height, format.frameRate)
                    : video.isSizeSupported(format.width, format.height);
            if (!sizeOk) {
                return false;
            }
        }
        MediaCodecInfo.AudioCapabilities audio = caps.getAudioCapabilities();
        if (audio != null) {
            if (format.sampleRate > 0 && !audio.isSampleRateSupported(format.sampleRate)) {
                return false;
            }
            if (format.channelCount > 0 && format.channelCount > audio.getMaxInputChannelCount()) {
                return false;
            }
        }
        return !checkProfile || format.codecs == null || caps.profileLevels.length > 0;
    }

    /** Whether a stream can move on to this format without a new codec: audio always, video when adaptive. */
    public final boolean canAdapt(Format format) {
        return this.capabilities == null || this.capabilities.getVideoCapabilities() == null || this.adaptive;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
