/*
 * Static wrappers that attach a Context to an AudioTrack.Builder and create a Context bound to a
 * given device id.
 */
package app.core;

import android.content.Context;
import android.media.AudioTrack;

public abstract class AudioContextHelper {
    public static void setTrackContext(AudioTrack.Builder builder, Context context) {
        builder.setContext(context);
    }

    public static Context deviceContextFor(int deviceId, Context context) {
        return context.createDeviceContext(deviceId);
    }
}
