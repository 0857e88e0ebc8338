/*
 * Finds the stream target of one camera entity in CloudClient's device list by channelId. A
 * resolver keeps the CloudClient generation it was built under; once that generation changes
 * or invalidated is set, every lookup returns null, so callers need a new resolver after the
 * device set changes.
 */
package app.core;

import android.content.Context;

import java.util.Iterator;

public final class CameraStreamResolver {
    public final String channelId;
    public final Context appContext;
    public final long configVersion;
    /**
     * volatile, so a flag set on another thread is seen by the next lookup.
     */
    public volatile boolean invalidated;

    public CameraStreamResolver(Context context, String str) {
        this.channelId = str;
        this.appContext = context.getApplicationContext();
        this.configVersion = CloudClient.generation;
    }

    /**
     * True only when a matching camera exists and its camera field equals StreamStatus.HLS; any
     * null lookup gives false.
     */
    public final boolean isHlsStream() {
        YandexTarget findCameraStream = findCameraStream();
        return (findCameraStream != null ? findCameraStream.camera : null) == StreamStatus.HLS;
    }

    /**
     * Also null without an access token or when Prefs reports suppression; otherwise the first
     * device whose id matches and whose domain is camera wins.
     */
    public final YandexTarget findCameraStream() {
        if (this.invalidated || this.configVersion != CloudClient.generation) {
            return null;
        }
        Context context = this.appContext;
        if (!CloudClient.hasAccessToken(context)) {
            return null;
        }
        Context context2 = this.appContext;
        if (Prefs.isSuppressed(context2)) {
            return null;
        }
        SmartEntity smartEntity = null;
        Iterator it = CloudClient.devices.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            SmartEntity smartEntity2 = (SmartEntity) next;
            if (StringUtils2.isEqual(smartEntity2.id, this.channelId) && StringUtils2.isEqual(smartEntity2.domain, "camera")) {
                smartEntity = smartEntity2;
                break;
            }
        }
        SmartEntity smartEntity3 = smartEntity;
        if (smartEntity3 != null) {
            return smartEntity3.yandex;
        }
        return null;
    }
}
