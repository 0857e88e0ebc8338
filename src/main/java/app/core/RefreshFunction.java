/*
 * Function reference of arity four bound to a home screen, a calendar event and an entry list.
 * invoke casts its three Object arguments and passes them, with the weather report and the bound
 * values, to HomeScreen2.updateInfo.
 */
package app.core;

import java.util.List;

public final class RefreshFunction extends FunctionRef implements BentoRefresher {
    public final HomeScreen2 home;
    public final CalendarEvent event;
    public final List entries;

    public RefreshFunction(HomeScreen2 homeScreen2, CalendarEvent calendarEvent, List list) {
        super(4, AppInitializer.class, "refresh", "build$refresh(Lru/brivotra/launcher/ConsoleHome;Lru/brivotra/launcher/CalendarEvent;Ljava/util/List;Lru/brivotra/launcher/WeatherReport;Lru/brivotra/launcher/NowPlayingState;Ljava/lang/String;Lru/brivotra/launcher/WatchNextItem;)V");
        this.home = homeScreen2;
        this.event = calendarEvent;
        this.entries = list;
    }

    @Override
    public final void invoke(WeatherReport weather, Object obj, Object obj2, Object obj3) {
        // Casts throw ClassCastException on wrong argument types.
        PlayerSession player = (PlayerSession) obj;
        String source = (String) obj2;
        WatchNextItem watchNextItem = (WatchNextItem) obj3;
        // Player and source must be non-null; weather and watchNextItem are passed on unchecked.
        player.getClass();
        source.getClass();
        CalendarEvent calendarEvent = this.event;
        List entries = this.entries;
        HomeScreen2.updateInfo(this.home, calendarEvent, entries, weather, player, source, watchNextItem);
    }
}
