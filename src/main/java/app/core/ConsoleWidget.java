// The console layout's status strip: the weather, what the session in front is playing and the action button's text; a click runs the action handler.
package app.core;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ConsoleWidget extends LinearLayout {
    public final TextView weatherView;
    public final TextView sessionView;
    public final TextView actionView;
    public ResultCallback2 actionHandler;

    public ConsoleWidget(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        this.weatherView = new TextView(context);
        this.sessionView = new TextView(context);
        this.actionView = new TextView(context);
        addView(this.weatherView);
        addView(this.sessionView);
        addView(this.actionView);
        this.actionView.setFocusable(true);
        this.actionView.setOnClickListener(v -> {
            ResultCallback2 handler = this.actionHandler;
            if (handler != null) {
                handler.invoke(v);
            }
        });
    }

    /** Shows a fresh report's temperature, the playing session's title line and the action text; what is absent is hidden. */
    public final void update(WeatherReport weather, PlayerSession session, String actionText, ResultCallback2 actionHandler) {
        this.actionHandler = actionHandler;
        boolean showWeather = weather != null && !weather.isStale();
        this.weatherView.setVisibility(showWeather ? VISIBLE : GONE);
        if (showWeather) {
            this.weatherView.setText(Prefs.formatText(weather.temperature, getContext()));
        }
        boolean showSession = session != null && session.active;
        this.sessionView.setVisibility(showSession ? VISIBLE : GONE);
        if (showSession) {
            this.sessionView.setText(session.secondaryText.isEmpty() ? session.primaryText : session.primaryText + " · " + session.secondaryText);
        }
        this.actionView.setVisibility(actionText.isEmpty() ? GONE : VISIBLE);
        this.actionView.setText(actionText);
    }
}
