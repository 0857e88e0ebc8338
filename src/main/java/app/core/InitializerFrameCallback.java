// Runs a startup initializer's work once the first frame after app start has been drawn, so it
// doesn't slow the start: the baseline profile is written then.
package app.core;

import android.content.Context;
import android.view.Choreographer;

import androidx.profileinstaller.ProfileInstallerInitializer;

public final class InitializerFrameCallback implements Choreographer.FrameCallback {
    public final ProfileInstallerInitializer initializer;
    public final Context context;

    public InitializerFrameCallback(ProfileInstallerInitializer initializer, Context context) {
        this.initializer = initializer;
        this.context = context;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        this.initializer.writeProfile(this.context);
    }
}
