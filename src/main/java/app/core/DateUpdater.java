/*
 * The shelf home's clock tick (BuiltHome.refreshClock): with the given time zone (null keeps the
 * current one) it refreshes the header's time, date, weather line and news badge through
 * ActivationManager.updateClock, then relinks the cards' focus, since the badge may have been
 * shown or hidden.
 */
package app.core;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ru.brivotra.launcher.MainActivity;

/**
 * Keeps every header view, format and shared holder as a field, so the clock tick takes only the
 * time zone as its argument. On a tick, a non-null zone is first applied to all six formats. Then
 * the one shared Date is set to the current time, so this tick already shows the time in the new
 * zone. The same Date, lastUpdate, currentTab and focusIndex objects are handed to
 * ActivationManager on every tick, so those holders are shared with the rest of the home screen
 * rather than copied.
 */
public final class DateUpdater implements ResultCallback2 {
    /**
     * All six are retimed together, so the time, the date and the past-date text are always
     * formatted in the same zone.
     */
    public final SimpleDateFormat hourFormat, minuteFormat, secondsFormat, ampmFormat, dateFormat, datePastFormat;
    public final LongHolder lastUpdate;
    /**
     * One reused instance, reset to the current time on each tick instead of allocating a new
     * Date.
     */
    public final Date date;
    public final TextView hourText, minuteText, secondsText, ampmText;
    public final boolean showDate;
    public final Locale locale;
    public final String weatherText;
    public final TextView dateText;
    public final boolean sceneMode;
    public final MainActivity activity;
    public final TextView newsBadge;
    public final String launcherName;
    public final ArrayList topCards;
    /**
     * These are mutable holders, not values, so each tick sees the tab and focus index as they
     * stand when it runs.
     */
    public final MutableInt currentTab;
    public final MutableInt focusIndex;

    public DateUpdater(SimpleDateFormat hourFormat, SimpleDateFormat minuteFormat, SimpleDateFormat secondsFormat, SimpleDateFormat ampmFormat,
            SimpleDateFormat dateFormat, SimpleDateFormat datePastFormat, LongHolder lastUpdate, Date date, TextView hourText,
            TextView minuteText, TextView secondsText, TextView ampmText, boolean showDate, Locale locale, String weatherText,
            TextView dateText, boolean sceneMode, MainActivity activity, TextView newsBadge, String launcherName,
            ArrayList topCards, MutableInt currentTab, MutableInt focusIndex) {
        this.hourFormat = hourFormat;
        this.minuteFormat = minuteFormat;
        this.secondsFormat = secondsFormat;
        this.ampmFormat = ampmFormat;
        this.dateFormat = dateFormat;
        this.datePastFormat = datePastFormat;
        this.lastUpdate = lastUpdate;
        this.date = date;
        this.hourText = hourText;
        this.minuteText = minuteText;
        this.secondsText = secondsText;
        this.ampmText = ampmText;
        this.showDate = showDate;
        this.locale = locale;
        this.weatherText = weatherText;
        this.dateText = dateText;
        this.sceneMode = sceneMode;
        this.activity = activity;
        this.newsBadge = newsBadge;
        this.launcherName = launcherName;
        this.topCards = topCards;
        this.currentTab = currentTab;
        this.focusIndex = focusIndex;
    }

    @Override
    public final Object invoke(Object value) {
        // A null zone skips the loop, and the formats keep whatever zone they had from before.
        TimeZone zone = (TimeZone) value;
        if (zone != null) {
            for (SimpleDateFormat format : new SimpleDateFormat[]{this.hourFormat, this.minuteFormat, this.secondsFormat, this.ampmFormat, this.dateFormat, this.datePastFormat}) {
                format.setTimeZone(zone);
            }
        }
        // This must come after the zone loop and before updateClock; otherwise the time shown
        // would be the stale time set by the previous tick.
        this.date.setTime(System.currentTimeMillis());
        ActivationManager.updateClock(this.date, this.hourText, this.hourFormat, this.minuteText, this.minuteFormat, this.secondsText,
                this.secondsFormat, this.ampmText, this.ampmFormat, this.lastUpdate, this.showDate, this.dateFormat, this.locale,
                this.datePastFormat, this.weatherText, this.dateText, this.sceneMode, this.activity, this.newsBadge, this.launcherName);
        ActivationManager.updateFocusLinks(this.newsBadge, this.topCards, this.currentTab, this.focusIndex);
        return Unit.INSTANCE;
    }
}
