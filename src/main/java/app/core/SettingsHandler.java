/*
 * Carries out one settings-screen callback, chosen by the mode byte fixed at construction. Mode 0
 * stores a string setting, mode 1 parses and stores a refresh interval, and any other mode hands a
 * VpnSnapshot to a runnable on the UI thread. The first two modes redraw the section afterwards so
 * the screen shows the new value.
 */
package app.core;

import android.content.Context;

import ru.brivotra.launcher.SettingsActivity;

/**
 * Обработчик колбэков SettingsActivity. Сохраняет SettingsActivity в поле класса
 * ({@link #activity}) и использует его во всех ветках {@link #invoke}.
 */
public final class SettingsHandler implements ResultCallback2 {
    public final SettingsActivity activity;
    public final byte mode;

    public SettingsHandler(SettingsActivity activity, byte mode) {
        this.mode = mode;
        this.activity = activity;
    }

    private Unit invoke0(String result) {
        AppSettings.putValue(activity, "musicDim", result);
        activity.showSection();
        return Unit.INSTANCE;
    }

    private Unit invoke1(String result) {
        // Интервал обновления новостей в минутах: по умолчанию 30, в пределах 5..720.
        Integer parsed = SafeParser.parseIntRadix(10, result);
        // A null parse becomes 30 before clamping; for example "2" becomes 5, "1000" becomes 720
        // and "abc" becomes 30.
        int v = MathUtils2.clamp(parsed != null ? parsed.intValue() : 30, 5, 720);
        // uiRevision is written in the same edit as the interval, so both are applied together.
        activity.getSharedPreferences("home", Context.MODE_PRIVATE).edit()
                .putInt("newsRefreshMin", v).putLong("uiRevision", System.currentTimeMillis()).apply();
        ProfileStore.instance.scheduleSnapshot(activity);
        activity.showSection();
        return Unit.INSTANCE;
    }

    private Unit invoke2(VpnSnapshot xray) {
        activity.runOnUiThread(new ActivationPostTask(xray, activity, (byte) 26));
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object arg) {
        // The cast of arg follows the mode, so each mode must be given its own argument type or a
        // ClassCastException is thrown.
        switch (mode) {
            case 0: return invoke0((String) arg);
            case 1: return invoke1((String) arg);
            default: return invoke2((VpnSnapshot) arg);
        }
    }
}
