/*
 * Screen time of the last seven days for the settings screen: today's and the week's minutes,
 * (day label, minutes) per day oldest first, and the most used apps as (package, minutes).
 */
package app.core;

import java.util.List;

public final class WeekStats {
    public final int todayMinutes;
    public final int weekMinutes;
    public final List days;
    public final List apps;

    public WeekStats(int todayMinutes, int weekMinutes, List days, List apps) {
        this.todayMinutes = todayMinutes;
        this.weekMinutes = weekMinutes;
        this.days = days;
        this.apps = apps;
    }
}
