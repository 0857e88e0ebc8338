// The screensaver's weather answer: a report from WeatherLoader refreshes the clock/weather row.
package app.core;

public final class ViewCallback implements BiAction {
    public final ScreensaverView view;
    public final byte kind;

    public ViewCallback(ScreensaverView view, byte kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object report, Object error) {
        // Reports that arrive after the screensaver stopped are dropped.
        if (view.started && !view.isDestroying) view.updateInfo();
        return Unit.INSTANCE;
    }
}
