/*
 * Follows the audio output an audio sink plays to: the routed device and the output devices
 * there are. Each change (HDMI plug broadcast, new routed device) rebuilds the capabilities
 * (ConfigStore.build), and a result that differs from the current one goes to the listener.
 */
package app.core;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import java.util.Arrays;
import java.util.List;

public final class AudioRoute {
    public final Context context;
    public final Callback listener;
    public AudioAttributesHolder attributes;
    public AudioDeviceInfo device;
    public ConfigStore capabilities;

    public AudioRoute(Context context, Callback listener, AudioAttributesHolder attributes, AudioDeviceInfo device) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.attributes = attributes;
        this.device = device;
    }

    /** The output devices there are now. */
    public final List getDevices() {
        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        return Arrays.asList(audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS));
    }

    public final void update(Object capabilities) {
        if (capabilities.equals(this.capabilities)) {
            return;
        }
        this.capabilities = (ConfigStore) capabilities;
        this.listener.onResult(capabilities);
    }
}
