/* Callback that refreshes a built home screen's widgets from the weather report and three more values. */
package app.core;

public interface BentoRefresher {
    void invoke(WeatherReport weather, Object first, Object second, Object third);
}
