/*
 * Forwards audio device additions and removals to AudioRouteMonitor.update.
 */
package app.core;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

// AudioDeviceCallback that delegates to AudioRouteMonitor
public final class AudioDeviceListener extends AudioDeviceCallback {
    public final AudioRouteMonitor host;

    public AudioDeviceListener(AudioRouteMonitor audioRouteMonitor) {
        super();
        this.host = audioRouteMonitor;
    }

    @Override
    public final void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        host.update();
    }

    @Override
    public final void onAudioDevicesRemoved(AudioDeviceInfo[] output) {
        AudioRouteMonitor audioRouteMonitor = host;
        // A removed device is cleared from selectedDevice before update runs, so update does not
        // see a device that was just removed.
        if (Util.contains(output, audioRouteMonitor.selectedDevice)) {
            audioRouteMonitor.selectedDevice = null;
        }
        audioRouteMonitor.update();
    }

}
