// Short texts of the home's status line: whether music plays, and the weather by its WMO code.
package app.core;

public final class StatusUtils {
    private StatusUtils() {
    }

    public static boolean isPlaying(PlayerSession session) {
        return session != null && session.active && session.playing;
    }

    /** The weather condition of an Open-Meteo (WMO) weather code. */
    public static String weatherLabel(int code) {
        if (code == 0) return "Ясно";
        if (code <= 2) return "Переменная облачность";
        if (code == 3) return "Пасмурно";
        if (code == 45 || code == 48) return "Туман";
        if (code >= 51 && code <= 57) return "Морось";
        if (code >= 61 && code <= 67) return "Дождь";
        if (code >= 71 && code <= 77) return "Снег";
        if (code >= 80 && code <= 82) return "Ливень";
        if (code == 85 || code == 86) return "Снегопад";
        if (code >= 95) return "Гроза";
        return "";
    }
}
