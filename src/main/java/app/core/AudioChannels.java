/*
 * Collects the distinct channel masks a device's audio profiles offer. It skips profiles with
 * encapsulation type 1 and profiles whose format MediaUtil.isPlayableEncoding rejects, then
 * freezes the sorted result.
 */
package app.core;

import android.media.AudioDeviceInfo;
import android.media.AudioProfile;

import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public abstract class AudioChannels {
    public static final ImmutableArrayList DEFAULT_CHANNELS = ImmutableList.of(12);

    public static ImmutableList getSupportedChannelMasks(AudioDeviceInfo deviceInfo) {
        List<AudioProfile> enabledPlaybackProfiles = deviceInfo.getAudioProfiles();
        // The TreeSet drops duplicates and orders masks descending by ChannelMaskKey; masks with
        // equal keys are kept only once.
        TreeSet channelMasks = new TreeSet<>(Comparator.comparing(new ChannelMaskKey()).reversed());
        for (AudioProfile audioProfile : enabledPlaybackProfiles) {
            if (audioProfile.getEncapsulationType() == 1 || !MediaUtil.isPlayableEncoding(audioProfile.getFormat())) {
                continue;
            }
            for (int channelMask : audioProfile.getChannelMasks()) {
                channelMasks.add(channelMask);
            }
        }
        return ImmutableList.copyOf(channelMasks);
    }
}
