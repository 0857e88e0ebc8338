/*
 * Handles the reply to a camera stream request as a url and error pair. If the CameraView is still
 * active and this callback's generation and session are still current, it shows the error when url
 * is null and otherwise starts HLS playback, showing a fixed failure message if that start throws.
 * It returns Unit.INSTANCE in every case.
 */
package app.core;

public final class CameraStopCallback implements BiAction {
    final public CameraView recorder;
    final public int generation;
    final public CameraStreamResolver session;

    public CameraStopCallback(CameraView cameraView, int generation, CameraStreamResolver cameraStreamResolver) {
        this.recorder = cameraView;
        this.generation = generation;
        this.session = cameraStreamResolver;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        String url = (String) first;
        String error = (String) second;
        // error must be non-null even when a url arrived; a null error throws NullPointerException
        // here.
        error.getClass();
        CameraView view = this.recorder;
        boolean active = view.active;
        Unit unit = Unit.INSTANCE;
        if (active) {
            int current = view.requestCounter.get();
            int generation = this.generation;
            // Ignore results of requests that are no longer current.
            if (current == generation && view.aliceSession == this.session) {
                if (url == null) {
                    view.showError(error);
                    return unit;
                }
                Object outcome = unit;
                try {
                    view.startHls(generation, url, "");
                } catch (Throwable th) {
                    // Wrapping the throwable in Failure and then checking
                    // Result2.exceptionOrNull turns any startHls failure into the on-screen
                    // error instead of letting it propagate.
                    outcome = new Failure(th);
                }
                if (Result2.exceptionOrNull(outcome) != null) {
                    view.showError("Не удалось запустить видео с камеры");
                }
            }
        }
        return unit;
    }
}
