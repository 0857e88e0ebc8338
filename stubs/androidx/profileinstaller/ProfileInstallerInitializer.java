/*
 * Stand-in for androidx.profileinstaller's ProfileInstallerInitializer (outside code no registry
 * here serves): the startup initializer that, once the first frame is drawn, writes the app's
 * baseline profile for ART to compile ahead. This build ships no baseline profile, so there is
 * never one to write.
 */
package androidx.profileinstaller;

import android.content.Context;

public class ProfileInstallerInitializer {
    public ProfileInstallerInitializer() {
    }

    /** What the initializer gives back once it has run. */
    public static final class Result {
    }

    /** Writes the baseline profile of the app; false, as this build has none. */
    public boolean writeProfile(Context context) {
        return false;
    }
}
