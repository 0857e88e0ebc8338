/*
 * The launcher's companion-object functions (HomeButtonService's, NowPlayingService's and
 * Config's companions are LauncherState instances, a subclass). Here: tracking the active media
 * sessions for NowPlayingService, publishing their changes, and media keys on them.
 */
package app.core;

import android.app.Activity;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import ru.brivotra.launcher.HomeButtonService;
import ru.brivotra.launcher.NowPlayingService;

public class ByteKey {
    /** An item's intent URI can be launched: not blank, not a discover placeholder, and parsable. */
    public static boolean isPresent(String uri) {
        if (uri == null || StringUtils.isBlank(uri) || uri.startsWith("reelo://discover/")) return false;
        try {
            Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    /** True while this app's accessibility service is among the enabled ones. */
    public static boolean isAccessibilityEnabled(Context context) {
        return LauncherState.isRemoteEnabled(context);
    }

    /** The accessibility service while it is connected, else null. */
    public static HomeButtonService getService() {
        return HomeButtonService.connectedService;
    }

    /** Lets the running service recompute its key filtering. */
    public static void refreshService(HomeButtonService service) {
        LauncherState.refresh(service);
    }

    public static void refreshService(Context context) {
        HomeButtonService service = getService();
        if (service != null) {
            LauncherState.refresh(service);
        }
    }

    /** Passes changed remote settings to the running service. */
    public static void notifySettingsChanged(Activity activity) {
        LauncherState.apply(activity);
    }

    public static boolean isSessionActive(PlayerSession session) {
        return session != null && session.active;
    }

    /** True while one of the media sessions NowPlayingService tracks is playing. */
    public static boolean isPlaybackActive(Context context) {
        return NowPlayingLookup.findPlayerPackage(context) != null;
    }

    /** True while this app is the default home, the app the Home key opens. */
    public static boolean isEnabled(Context context) {
        ResolveInfo info = context.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null && context.getPackageName().equals(info.activityInfo.packageName);
    }

    /** True while the Home-button accessibility service is enabled in the system settings. */
    public static boolean isLauncherEnabled(Context context) {
        return LauncherState.isRemoteEnabled(context);
    }

    /**
     * Sends a player action to the media session of packageName, or to the first tracked session
     * when packageName is blank: "prev", "next", "play", "stop", and "pause", which pauses a
     * playing session and resumes a paused one.
     */
    public static void sendAction(Activity activity, String action, String packageName) {
        for (Object item : NowPlayingService.sessions) {
            MediaController controller = (MediaController) item;
            if (!StringUtils.isBlank(packageName) && !packageName.equals(controller.getPackageName())) {
                continue;
            }
            MediaController.TransportControls controls = controller.getTransportControls();
            switch (action) {
                case "prev":
                    controls.skipToPrevious();
                    break;
                case "next":
                    controls.skipToNext();
                    break;
                case "play":
                    controls.play();
                    break;
                case "stop":
                    controls.stop();
                    break;
                case "pause": {
                    PlaybackState state = controller.getPlaybackState();
                    if (state != null && state.getState() == PlaybackState.STATE_PLAYING) {
                        controls.pause();
                    } else {
                        controls.play();
                    }
                    break;
                }
                default:
                    break;
            }
            return;
        }
    }

    /**
     * What the tracked media sessions play: the first playing session, else the first one;
     * PlayerSession.EMPTY while none is tracked.
     */
    public static PlayerSession currentSession(Context context) {
        MediaController chosen = null;
        for (Object item : NowPlayingService.sessions) {
            MediaController controller = (MediaController) item;
            if (chosen == null) {
                chosen = controller;
            }
            PlaybackState state = controller.getPlaybackState();
            if (state != null && state.getState() == PlaybackState.STATE_PLAYING) {
                chosen = controller;
                break;
            }
        }
        if (chosen == null) {
            return PlayerSession.EMPTY;
        }
        PlaybackState state = chosen.getPlaybackState();
        boolean playing = state != null && state.getState() == PlaybackState.STATE_PLAYING;
        MediaMetadata metadata = chosen.getMetadata();
        String title = metadataText(metadata, MediaMetadata.METADATA_KEY_TITLE, MediaMetadata.METADATA_KEY_DISPLAY_TITLE);
        String artist = metadataText(metadata, MediaMetadata.METADATA_KEY_ARTIST, MediaMetadata.METADATA_KEY_ALBUM_ARTIST);
        String album = metadataText(metadata, MediaMetadata.METADATA_KEY_ALBUM, MediaMetadata.METADATA_KEY_ALBUM);
        Bitmap artwork = null;
        if (metadata != null) {
            artwork = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
            if (artwork == null) {
                artwork = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
            }
        }
        String label = chosen.getPackageName();
        try {
            PackageManager packageManager = context.getPackageManager();
            label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(chosen.getPackageName(), 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // An app that is gone keeps its package name as the label.
        }
        long positionMs = state != null ? state.getPosition() : 0L;
        long lastAtMillis = state != null ? state.getLastPositionUpdateTime() : 0L;
        return new PlayerSession(true, playing, title, artist, album, label, chosen.getPackageName(), artwork, positionMs, lastAtMillis);
    }

    /** The trimmed text under key, else under fallbackKey; "" when neither is set. */
    private static String metadataText(MediaMetadata metadata, String key, String fallbackKey) {
        if (metadata == null) {
            return "";
        }
        CharSequence text = metadata.getText(key);
        if (text == null || StringUtils.isBlank(text)) {
            text = metadata.getText(fallbackKey);
        }
        return text == null ? "" : StringUtils.trim(text);
    }

}
