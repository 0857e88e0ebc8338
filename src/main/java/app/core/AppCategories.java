/*
 * Sorts launcher app entries into fixed service groups using a short key and an Android component
 * string. The groups then supply a display subtitle and an accent color for each entry. The same
 * class also builds the list of top-level menu entries. Both lookups read the same key sets, so
 * moving a key from one set to another changes both its subtitle and its color. Keys are compared
 * with exact equality, so callers must pass them in the same lowercase, spaceless form the sets
 * use.
 */
package app.core;

import java.util.List;
import java.util.Set;

public abstract class AppCategories {

    public static final PatternWrapper newlinePattern = new PatternWrapper("[\r\n\u2028\u2029]+");

    /**
     * Some keys sit in more than one set. For example, "kinopoisk" is also in iceApps and "okko"
     * is also in systemApps. categorize checks the sets in a fixed order, so the earlier set
     * decides the color, while getCategoryDescription still returns the film subtitle for these
     * keys.
     */
    public static final Set streamingServices = SetUtils.setOf(new String[]{"netflix", "reelo", "kinopoisk", "ivi", "okko", "disneyplus", "appletv", "hbomax", "premier", "kion", "start", "amediateka", "wink", "stremio", "kinopub"});

    public static final Set musicServices = SetUtils.setOf(new String[]{"youtubemusic", "applemusic", "spotify", "tidal", "soundcloud", "deezer", "yandexmusic", "zvuk"});

    public static final Set videoServices = SetUtils.setOf(new String[]{"youtube", "rutube", "vk", "vlc", "player", "iptv"});

    /**
     * Fallback palette for apps that match no set. Its size is the modulus in categorize, so
     * adding or reordering a color changes the color of every unrecognized app.
     */
    public static final List categoryOrder = CollectionUtils2.asList(new ConsoleColor[]{ConsoleColor.COBALT, ConsoleColor.RUBY, ConsoleColor.AMBER, ConsoleColor.VIOLET});

    public static final Set iceApps = SetUtils.setOf(new String[]{"googleplay", "kinopoisk", "reelo", "kion", "vk", "appletv"});

    public static final Set systemApps = SetUtils.setOf(new String[]{"settings", "okko", "wink", "disneyplus", "rutube", "browser", "chrome", "firefox"});

    /**
     * Returns (key, label) pairs in display order. In compact mode only the screensaver entry
     * "art" remains, and rememberCollection and the other flags are ignored. The result is made
     * unmodifiable so callers cannot change the returned menu.
     */
    public static ItemList buildMenuItems(boolean compact, boolean rememberCollection, boolean hasHomeDevice, boolean hasHubEntries, boolean hasFocus) {
        ItemList apps = MathUtils2.newItemList();

        if (!compact) {
            apps.add(new Pair2("apps", "Приложения"));
        }
        if (!compact && rememberCollection) {
            apps.add(new Pair2("reelo", "Reelo"));
        }

        apps.add(new Pair2("art", "Заставка"));

        if (!compact) {
            if (hasHomeDevice) {
                apps.add(new Pair2("home", "Умный дом"));
            }
            if (hasHubEntries) {
                apps.add(new Pair2("music", "Музыка"));
            }
            if (hasFocus) {
                apps.add(new Pair2("spark", "Новости"));
            }
        }

        return MathUtils2.unmodifiable(apps);
    }

    /**
     * The first matching branch wins, so an "hdmi:" component prefix overrides any key. key must
     * be non-null because key.equals is called on it. Anything unmatched gets the generic TV-app
     * subtitle.
     */
    public static String getCategoryDescription(final String component, final String key) { return (StringUtils3.startsWith(component,"hdmi:",false))?"Переключиться на подключённое устройство":(key.equals("youtube"))?"Видео, эфиры и любимые каналы":((AppCategories.streamingServices).contains(key)||key.equals("primevideo"))?"Фильмы и сериалы":((AppCategories.musicServices).contains(key))?"Музыка и плейлисты":(key.equals("twitch"))?"Прямые трансляции":(key.equals("googleplay"))?"Приложения и игры":(key.equals("settings"))?"Системные настройки устройства":(key.equals("files"))?"Управление файлами":(key.equals("chrome")||key.equals("firefox"))?"Веб-браузер":((AppCategories.videoServices).contains(key))?"Просмотр видео":"Приложение для ТВ"; }

    /** Picks the accent color for an app entry; unknown apps get a color derived from the component's hash. */
    public static ConsoleColor categorize(final String component, final String key) { return (StringUtils3.startsWith(component,"hdmi:",false)||key.equals("primevideo")||key.equals("ivi"))?ConsoleColor.COBALT:((AppCategories.iceApps).contains(key))?ConsoleColor.ICE:((AppCategories.systemApps).contains(key)||(StringUtils3.endsWith(StringUtils.substringAfterLast(component,'/'),".browser",false)))?ConsoleColor.JADE:((AppCategories.streamingServices).contains(key))?ConsoleColor.AMBER:(((AppCategories.musicServices).contains(key))||(key.equals("twitch")))?ConsoleColor.VIOLET:((AppCategories.videoServices).contains(key))?ConsoleColor.RUBY:(ConsoleColor) AppCategories.categoryOrder.get(Math.floorMod(component.hashCode(),AppCategories.categoryOrder.size())); }
}
