/*
 * The audio capabilities of the output: the encodings it can take besides PCM and its channel
 * count. DEFAULT is plain 16-bit PCM in stereo. build reads them from the HDMI audio plug
 * broadcast (sticky) when an HDMI sink is plugged in, keeping the surround encodings of INSTANCE
 * within their channel limits; a TV speaker or other device gets DEFAULT.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;

import java.util.Arrays;
import java.util.List;

public final class ConfigStore {
    public static final ConfigStore DEFAULT = new ConfigStore(new int[]{AudioFormat.ENCODING_PCM_16BIT}, 2);
    public static final ConfigTable INSTANCE = new ConfigTable(
            new int[]{AudioFormat.ENCODING_AC3, AudioFormat.ENCODING_E_AC3, AudioFormat.ENCODING_E_AC3_JOC, AudioFormat.ENCODING_AC4, AudioFormat.ENCODING_DOLBY_TRUEHD, AudioFormat.ENCODING_DTS, AudioFormat.ENCODING_DTS_HD},
            new int[]{6, 8, 8, 10, 8, 6, 8});

    public final int[] encodings;
    public final int maxChannelCount;

    public ConfigStore(int[] encodings, int maxChannelCount) {
        int[] sorted = encodings.clone();
        Arrays.sort(sorted);
        this.encodings = sorted;
        this.maxChannelCount = maxChannelCount;
    }

    public static ConfigStore build(Context context, Intent hdmiPlug, AudioAttributesHolder attributes, AudioDeviceInfo routedDevice, List devices) {
        boolean hdmiRouted = routedDevice == null || routedDevice.getType() == AudioDeviceInfo.TYPE_HDMI || routedDevice.getType() == AudioDeviceInfo.TYPE_HDMI_ARC || routedDevice.getType() == AudioDeviceInfo.TYPE_HDMI_EARC;
        if (!hdmiRouted || hdmiPlug == null || hdmiPlug.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", 0) == 0) {
            return DEFAULT;
        }
        int[] announced = hdmiPlug.getIntArrayExtra("android.media.extra.ENCODINGS");
        int maxChannels = hdmiPlug.getIntExtra("android.media.extra.MAX_CHANNEL_COUNT", 2);
        if (announced == null) {
            return new ConfigStore(DEFAULT.encodings, maxChannels);
        }
        int[] kept = new int[announced.length + 1];
        int count = 0;
        kept[count++] = AudioFormat.ENCODING_PCM_16BIT;
        for (int encoding : announced) {
            int limit = INSTANCE.maxChannelsOf(encoding);
            if (limit != 0 && encoding != AudioFormat.ENCODING_PCM_16BIT) {
                kept[count++] = encoding;
            }
        }
        return new ConfigStore(Arrays.copyOf(kept, count), maxChannels);
    }

    @Override
    public final boolean equals(Object other) {
        return this == other || (other instanceof ConfigStore && this.maxChannelCount == ((ConfigStore) other).maxChannelCount && Arrays.equals(this.encodings, ((ConfigStore) other).encodings));
    }

    @Override
    public final int hashCode() {
        return this.maxChannelCount + 31 * Arrays.hashCode(this.encodings);
    }
}
