/*
 * A deferred step chosen by kind. Kind 1 starts the screensaver's chosen aerial video once the
 * backdrop has faded, unless another video was picked meanwhile. Kind 2 stores the weather city
 * (null means "detect by IP") and runs while the weather cache resets.
 */
package app.core;

public final class ScheduleTask implements Runnable {
    public final Object target;
    public final Object value;
    public final byte kind;

    public ScheduleTask(Object target, Object value, byte kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    public final void begin() {
        run();
    }

    public final void fire() {
        run();
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                ScreensaverView view = (ScreensaverView) this.target;
                if (view.currentItem == this.value) {
                    view.playNextUrl(false);
                }
                return;
            }
            default: {
                WeatherLoader loader = (WeatherLoader) this.target;
                WeatherCity city = (WeatherCity) this.value;
                if (city == null) {
                    loader.prefs.edit().putBoolean("auto", true).apply();
                } else {
                    loader.prefs.edit().putString("city", city.toJson().toString()).putBoolean("auto", false).apply();
                }
            }
        }
    }
}
