/*
 * Stand-in for androidx.profileinstaller's ProfileInstaller (outside code no registry here
 * serves): writes the app's baseline profile for ART to compile ahead and reports the outcome
 * through the executor to the diagnostics callback. This build ships no baseline profile, so the
 * outcome is always that none was found.
 */
package androidx.profileinstaller;

import android.content.Context;

import java.util.concurrent.Executor;

public class ProfileInstaller {
    /** The outcome code for an app that carries no baseline profile. */
    public static final int RESULT_BASELINE_PROFILE_NOT_FOUND = 6;

    /** Receives the diagnostic codes and the outcome of a write. */
    public interface DiagnosticsCallback {
        void onDiagnosticReceived(int code, Object data);

        void onResultReceived(int code, Object data);
    }

    /** Drops every report, for callers that don't want them. */
    public static final DiagnosticsCallback EMPTY_DIAGNOSTICS = new DiagnosticsCallback() {
        @Override
        public void onDiagnosticReceived(int code, Object data) {
        }

        @Override
        public void onResultReceived(int code, Object data) {
        }
    };

    public static void writeProfile(Context context, Executor executor, DiagnosticsCallback diagnostics, boolean forceWriteProfile) {
        executor.execute(() -> diagnostics.onResultReceived(RESULT_BASELINE_PROFILE_NOT_FOUND, null));
    }
}
