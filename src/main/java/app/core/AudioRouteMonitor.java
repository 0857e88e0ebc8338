// Watches the audio output devices and keeps the channel masks of the device in use, telling its listener when they change;
// also keeps the output's capabilities (ConfigStore), rebuilt from the HDMI plug broadcast and the routed device.
package app.core;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public final class AudioRouteMonitor {
    public final Context context;
    public final AudioManager audioManager;
    public final Runnable onChange;
    public final AudioDeviceListener deviceListener;
    /** The device chosen for output, or null for the first output device the system lists. */
    public AudioDeviceInfo selectedDevice;
    public ImmutableList channelMasks = AudioChannels.DEFAULT_CHANNELS;
    public AudioAttributesHolder attributes = AudioAttributesHolder.DEFAULT;
    public ConfigStore capabilities = ConfigStore.DEFAULT;

    public AudioRouteMonitor(Context context, Runnable onChange) {
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.onChange = onChange;
        this.deviceListener = new AudioDeviceListener(this);
        this.audioManager.registerAudioDeviceCallback(this.deviceListener, new Handler(Looper.getMainLooper()));
        update();
    }

    /** Reads the masks of the selected or first output device; runs onChange when they differ from before. */
    public final void update() {
        AudioDeviceInfo device = this.selectedDevice;
        if (device == null) {
            AudioDeviceInfo[] outputs = this.audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            device = outputs.length > 0 ? outputs[0] : null;
        }
        ImmutableList masks = device == null ? AudioChannels.DEFAULT_CHANNELS : AudioChannels.getSupportedChannelMasks(device);
        if (masks.isEmpty()) {
            masks = AudioChannels.DEFAULT_CHANNELS;
        }
        if (!masks.equals(this.channelMasks)) {
            this.channelMasks = masks;
            this.onChange.run();
        }
    }

    /** The output devices there are now. */
    public final List getDevices() {
        return Arrays.asList(this.audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS));
    }

    /** Takes rebuilt capabilities; different ones are kept and reported. */
    public final void update(Object capabilities) {
        if (capabilities.equals(this.capabilities)) {
            return;
        }
        this.capabilities = (ConfigStore) capabilities;
        this.onChange.run();
    }
}
