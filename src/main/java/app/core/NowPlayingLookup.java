/*
 * Finds the app that is playing media now, from the sessions NowPlayingService tracks.
 */
package app.core;

import android.content.Context;
import android.media.session.MediaController;
import android.media.session.PlaybackState;

import ru.brivotra.launcher.NowPlayingService;

public abstract class NowPlayingLookup {
    /** The package of the first tracked session that is playing, or null when none plays. */
    public static String findPlayerPackage(Context context) {
        for (Object item : NowPlayingService.sessions) {
            MediaController controller = (MediaController) item;
            PlaybackState state = controller.getPlaybackState();
            if (state != null && state.getState() == PlaybackState.STATE_PLAYING) {
                return controller.getPackageName();
            }
        }
        return null;
    }
}
