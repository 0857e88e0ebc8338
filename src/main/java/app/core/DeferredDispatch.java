/*
 * Runnable that runs one of two steps, chosen by the variant set in its constructor. Variant 0
 * first checks that its two values are still the loader's current request. If they are, it calls
 * getWeather and posts a variant 1 task to the loader's handler. Variant 1 hands the values,
 * callback and flag to WeatherLoader.deliverCached. The two steps therefore run in order as
 * separate handler messages.
 */
package app.core;

public final class DeferredDispatch implements Runnable {
    public final byte variant;
    public final WeatherLoader loader;
    public final Object first;
    public final Object second;
    public final BiAction callback;
    public final boolean flag;

    public DeferredDispatch(WeatherLoader loader, Object first, Object second, BiAction callback, boolean flag) {
        super();
        this.variant = 0;
        this.loader = loader;
        this.first = first;
        this.second = second;
        this.callback = callback;
        this.flag = flag;
    }

    /**
     * Has the same parameters as the first constructor in a different order, so the argument order
     * alone picks variant 1, which run handles in its default branch.
     */
    public DeferredDispatch(WeatherLoader loader, BiAction callback, boolean flag, Object first, Object second) {
        super();
        this.variant = 1;
        this.loader = loader;
        this.callback = callback;
        this.flag = flag;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch(this.variant) {
            case 0: {
                WeatherLoader loader = this.loader;
                Object first = this.first;
                Object second = this.second;
                // A stale pair ends the task here, so neither getWeather nor the delivery step
                // runs for a superseded request.
                if(!WeatherLoader.isCurrentRequest(loader, first, second)) {
                    return;
                }
                loader.getWeather();
                // The follow-up task receives the two values in swapped order
                loader.handler.post(new DeferredDispatch(loader, this.callback, this.flag, second, first));
                return;
            }
            default: {
                Object first = this.first;
                Object second = this.second;
                WeatherLoader.deliverCached(this.loader, first, second, this.callback, this.flag);
            }
        }
    }
}
