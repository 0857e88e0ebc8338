/*
 * Receives the text a settings prompt returns (or an error text), the kind byte saying which
 * prompt it was: 8 a community theme code to fetch, 9 a new folder's name, 10 the TV's name in Apple Home, 11 the name to share the
 * current theme under, 13 a custom news feed, 12 the Home Assistant address (with no activity: an error from launching an outside screen), 19 a calendar (.ics) link,
 * 20 the Pi-hole address, 21 the profile name; any other kind shows the text in the status line. A settings panel also reports its focused entry
 * here (onItemFocused).
 */
package app.core;

import android.util.Log;

import ru.brivotra.launcher.SettingsActivity;

public final class SettingsStringAction implements ResultCallback2 {
    public final byte kind;
    public final SettingsActivity activity;

    public SettingsStringAction(SettingsActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /** A callback with no screen behind it; it can only record the text. */
    public SettingsStringAction(byte kind) {
        this(null, kind);
    }

    public final void accept(String text) {
        invoke(text);
    }

    /** The focused entry of a settings panel becomes the row focused again after a redraw. */
    public final void onItemFocused(String label) {
        if (this.activity != null) {
            this.activity.accessTitle = label;
        }
    }

    @Override
    public final Object invoke(Object value) {
        String text = StringUtils.trim(String.valueOf(value)).toString();
        SettingsActivity activity = this.activity;
        if (activity == null) {
            // Launch errors (kind 12 with no screen behind it): the screen that was asked for is not there.
            Log.w("Settings", text);
            return Unit.INSTANCE;
        }
        switch (this.kind) {
            case 8:
                // Fetch a shared theme by its code; the answer (or the refusal) is shown by
                // SettingsStateHandler mode 2.
                if (text.length() > 0) {
                    // A code is 4 characters, after a prefix such as "ACME-" (SessionCloseTask 8 refuses others).
                    if (text.substring(text.lastIndexOf('-') + 1).length() != 4) {
                        new SessionCloseTask(new SettingsStateHandler(activity, activity.newActionTask(), (byte) 2), (byte) 8).run();
                        break;
                    }
                    activity.accessStatus = "Загрузка темы…";
                    activity.showSection();
                    activity.ioExecutor.execute(new BackgroundTask3(activity.getApplicationContext(), text.toUpperCase(java.util.Locale.ROOT),
                            new SettingsStateHandler(activity, activity.newActionTask(), (byte) 2), (byte) 7));
                }
                break;
            case 11:
                // Share the current theme under the name; SettingsStateHandler mode 3 shows the code.
                activity.accessStatus = "Публикация темы…";
                activity.showSection();
                activity.ioExecutor.execute(new BackgroundTask3(activity.getApplicationContext(), text.length() == 0 ? "Моя тема" : text,
                        new SettingsStateHandler(activity, activity.newActionTask(), (byte) 3), (byte) 6));
                break;
            case 9:
                if (text.length() > 0) {
                    activity.library.getOrCreateFolder(text);
                    activity.accessStatus = "Папка создана: ".concat(text);
                    activity.showSection();
                }
                break;
            case 10:
                // The TV's name in Apple Home (SettingsAction3 2); mDNS announces it again (BackgroundTask4 6).
                HomeKitServer.prefs(activity).edit().putString("name", text).apply();
                HomeKitServer.ioExecutor.execute(new BackgroundTask4(activity.getApplicationContext(), (byte) 6));
                activity.showSection();
                break;
            case 13:
                // The custom RSS/Atom feed (SettingsAction2 0); NewsRepository takes it before the preset.
                NewsRepository.setCustomUrl(activity, text);
                activity.showSection();
                break;
            case 19:
                CalendarSync.saveUrl(activity, text);
                activity.showSection();
                break;
            case 12:
                // The Home Assistant address (SettingsActionTask6 19); the token row then connects with it.
                SettingsHelper.prefs(activity).edit().putString("url", SettingsHelper.normalizeUrl(text)).apply();
                activity.showSection();
                break;
            case 20:
                activity.getApplicationContext().getSharedPreferences("adblock", 0).edit().putString("url", text).apply();
                activity.showSection();
                break;
            case 21:
                Prefs.putString(activity, "profileName", StringUtils.take(24, text));
                activity.showSection();
                break;
            default:
                // Other prompts only report back: the text is shown in the status line.
                activity.accessStatus = text;
                activity.showSection();
                break;
        }
        return Unit.INSTANCE;
    }
}
