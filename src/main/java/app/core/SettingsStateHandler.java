/*
 * Turns the results of background settings work into status text, a section redraw or a dialog on
 * SettingsActivity. The mode byte fixed at construction decides what the input is: 0 is a latency
 * in milliseconds, 1 is a speed test result, 2 is a fetched community theme, and any other value
 * is a created share code. Modes 1 and up receive a Result2. Its value is cast to that mode's
 * payload type unless it is an Failure, and Result2.exceptionOrNull supplies the error cause.
 * Before writing anything, each mode calls provider.execute() and updates accessStatus only when
 * that returns true.
 */
package app.core;

import android.app.Dialog;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.core.Unit;
import app.core.Failure;
import ru.brivotra.launcher.SettingsActivity;

public final class SettingsStateHandler implements ResultCallback2 {
    /**
     * Selects the branch in invoke. Modes 0 to 2 are handled explicitly, and every other value
     * takes the share-code branch.
     */
    public final byte mode;
    /**
     * Called once per result. Its Boolean return decides whether accessStatus is written; in modes
     * 2 and up it gates everything, including the redraw.
     */
    public final SettingsActionTask provider;
    public final SettingsActivity activity;

    public SettingsStateHandler(SettingsActionTask provider, SettingsActivity activity, byte mode) {
        this.mode = mode;
        this.provider = provider;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object input) {
        byte mode = this.mode;
        String text = "";
        Unit unit = Unit.INSTANCE;
        SettingsActivity activity = this.activity;
        SettingsActionTask provider = this.provider;
        switch (mode) {
            case 0: {
                // The cast assumes mode 0 is only given a Long. measuring is cleared before the
                // gate, so it is reset whatever provider.execute() returns.
                long innerMs = (Long) input;
                activity.measuring = false;
                if ((Boolean) provider.execute()) {
                    // Example: 42 gives the latency message ending in "42 мс"; 0 or a negative
                    // value gives the failure text instead.
                    activity.accessStatus = innerMs > 0 ? "Задержка VPN: " + innerMs + " мс" : "Не удалось измерить задержку";
                }
                // Redraws only while the activity is alive and "vpn" is the top of navStack, so a
                // late result does not redraw another section or a finishing activity.
                if (!activity.isDestroyed() && !activity.isFinishing()
                        && StringUtils.areEqual(ListUtils.lastElement(activity.navStack), "vpn")) {
                    activity.showSection();
                }
                return unit;
            }
            case 1: {
                Result2 result = (Result2) input;
                Set keys = SettingsActivity.mainSectionKeys;
                Object checked = result.value;
                // A value that is not an Failure is cast to SpeedTestResult.
                if (!(checked instanceof Failure)) {
                    Object[] args = new Object[]{((SpeedTestResult) checked).mbps};
                    // Locale.US keeps a dot as the decimal separator, so 12.345 becomes "12.3
                    // Мбит/с". The formatted speed is kept in pendingIconPack and reused in the
                    // status line.
                    activity.pendingIconPack = String.format(
                            Locale.US, "%.1f Мбит/с", Arrays.copyOf(args, 1));
                    long pingMs = ((SpeedTestResult) checked).pingMs;
                    // Example: pingMs 18 appends " · пинг 18 мс"; 0 or less appends nothing.
                    String ping = pingMs > 0 ? " · пинг " + pingMs + " мс" : "";
                    if ((Boolean) provider.execute()) {
                        activity.accessStatus = Strings.join("Скорость VPN: ", activity.pendingIconPack, ping);
                    }
                }
                // Checked separately from the success branch. On an error cause pendingIconPack is
                // reset to empty even when the status is not written.
                Throwable errorCause = Result2.exceptionOrNull(checked);
                if (errorCause != null) {
                    activity.pendingIconPack = "";
                    if ((Boolean) provider.execute()) {
                        String excMsg = errorCause.getMessage();
                        // Exception messages are cut with TextUtils2.truncate(120, ...); a null
                        // message falls back to the fixed failure text.
                        activity.accessStatus = excMsg != null ? TextUtils2.truncate(120, excMsg) : "Не удалось измерить скорость";
                    }
                }
                if (!activity.isDestroyed() && !activity.isFinishing()
                        && StringUtils.areEqual(ListUtils.lastElement(activity.navStack), "vpn")) {
                    activity.showSection();
                }
                return unit;
            }
            case 2: {
                Result2 result = (Result2) input;
                Set keys = SettingsActivity.mainSectionKeys;
                // Unlike modes 0 and 1, nothing here happens when provider.execute() returns
                // false, not even the redraw.
                if ((Boolean) provider.execute()) {
                    Object checked = result.value;
                    if (!(checked instanceof Failure)) {
                        SharedThemeResult fetched = (SharedThemeResult) checked;
                        activity.accessStatus = "";
                        activity.showSection();
                        Dialog shown = activity.cloudDialog;
                        // If the cloud dialog is already showing, the status is cleared and the
                        // section redrawn, but no second dialog is built.
                        if (shown != null && shown.isShowing()) {
                            return unit;
                        }
                        CommunityTheme communityTheme = fetched.theme;
                        String authorName = communityTheme.author;
                        Map look = communityTheme.look;
                        // The author line is added only for a non-blank author. It ends with a
                        // newline so the background line starts below it.
                        if (!TextUtils2.isBlank(authorName)) text = Strings.join("Автор: ", authorName, "\n");
                        String freshPrefix = (String) look.get("bg");
                        String bgCaption;
                        // A missing "bg" entry and any value other than the four named ones both
                        // show the dark-background caption.
                        if (freshPrefix == null) {
                            bgCaption = "Тёмный фон";
                        } else {
                            switch (freshPrefix) {
                                case "light": bgCaption = "Светлый фон"; break;
                                case "photo": bgCaption = "Фотообои"; break;
                                case "video": bgCaption = "Видеообои"; break;
                                case "scene": bgCaption = "Сцена глубины"; break;
                                default: bgCaption = "Тёмный фон"; break;
                            }
                        }
                        String title = "Тема «" + communityTheme.themeName + "» (" + fetched.code + ")";
                        String layoutSuffix = (String) look.get("layout");
                        String layoutCaption = layoutSuffix == null ? "dock" : layoutSuffix;
                        int usesCount = fetched.uses;
                        // Example: no author, bg "photo", no layout entry and 7 uses gives "Фон:
                        // Фотообои · Макет: dock · Скачиваний: 7".
                        String summary = Strings.startBuilder(
                                text, "Фон: ", bgCaption, " · Макет: ", layoutCaption)
                                .append(" · Скачиваний: ")
                                .append(usesCount).toString();
                        // Applying is delegated to a BackgroundTask in mode 5 that receives both
                        // the theme and the fetched result; the cancel button is backed by
                        // UiTaskDispatcher kind 9.
                        Pair2 apply = new Pair2("Применить тему",
                                new BackgroundTask(activity, communityTheme, fetched, (byte) 5));
                        Pair2 cancel = new Pair2("Отмена", new UiTaskDispatcher((byte) 9));
                        activity.showDialog(DialogFactory.createDialog(
                                activity, title, summary, ArrayUtils2.toList(apply, cancel)), true);
                    }
                    Throwable errorCause = Result2.exceptionOrNull(checked);
                    if (errorCause != null) {
                        String excMsg = errorCause.getMessage();
                        activity.accessStatus = excMsg != null ? TextUtils2.truncate(120, excMsg) : "Не удалось загрузить тему";
                        activity.showSection();
                    }
                }
                return unit;
            }
            // Any mode other than 0, 1 and 2 lands here and casts the value to ThemeShareResult.
            default: {
                Result2 result = (Result2) input;
                Set keys = SettingsActivity.mainSectionKeys;
                if ((Boolean) provider.execute()) {
                    Object checked = result.value;
                    if (!(checked instanceof Failure)) {
                        ThemeShareResult created = (ThemeShareResult) checked;
                        String shareCode = created.code;
                        // The code goes into the status line before the dialog check, so it is set
                        // even when an open cloud dialog prevents a new one.
                        activity.accessStatus = Strings.concat("Код темы: ", shareCode);
                        activity.showSection();
                        Dialog shown = activity.cloudDialog;
                        if (shown != null && shown.isShowing()) {
                            return unit;
                        }
                        String title = Strings.concat("Код темы: ", shareCode);
                        String shortCode = created.shortCode;
                        String themeName = created.name;
                        // The body gives both the full code and the short code, then the theme
                        // name, along with the menu path where the code is entered.
                        String body = Strings.finish(Strings.startBuilder(
                                "Отправьте код ", shareCode, " (или просто ", shortCode,
                                ") другу — он введёт его в Настройки → Темы → Ввести код темы и получит ваше оформление «"),
                                themeName, "».");
                        // The dialog has a single button, backed by UiTaskDispatcher kind 12.
                        Pair2 done = new Pair2("Готово", new UiTaskDispatcher((byte) 12));
                        activity.showDialog(DialogFactory.createDialog(
                                activity, title, body, MathUtils.listOf(done)), true);
                    }
                    Throwable errorCause = Result2.exceptionOrNull(checked);
                    if (errorCause != null) {
                        String excMsg = errorCause.getMessage();
                        activity.accessStatus = excMsg != null ? TextUtils2.truncate(120, excMsg) : "Не удалось создать код темы";
                        activity.showSection();
                    }
                }
                return unit;
            }
        }
    }

    /**
     * Sets the same three fields as the first constructor; only the parameter order differs.
     */
    public SettingsStateHandler(SettingsActivity activity, SettingsActionTask provider, byte mode) {
        this.mode = mode;
        this.activity = activity;
        this.provider = provider;
    }
}
