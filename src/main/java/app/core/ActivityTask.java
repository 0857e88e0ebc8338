/*
 * Deferred MainActivity action for one ReeloItem, chosen by kind and run when get is called. get
 * always returns Unit.INSTANCE.
 */
package app.core;

import android.os.Handler;

import app.core.Unit;
import ru.brivotra.launcher.MainActivity;

public final class ActivityTask implements ValueProvider {
    public final byte kind;
    public final MainActivity activity;
    public final ReeloItem item;

    public ActivityTask(MainActivity activity, ReeloItem item, byte kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final Object getValue() {
        switch (this.kind) {
            case 0:
                Pair2[] pair2Arr = MainActivity.PAIRS;
                this.activity.launchTvApp(this.item);
                return Unit.INSTANCE;
            case 1:
                Pair2[] pair2Arr2 = MainActivity.PAIRS;
                String str = this.item.title;
                // Kind 1 opens a dialog prefilled with the item's title. Its confirm action is
                // LauncherCallback kind 7.
                this.activity.showDialog("Поиск в Reelo", str, 160,
                        "Найти", new LauncherCallback(this.activity, (byte) 7));
                return Unit.INSTANCE;
            case 2:
                Pair2[] pair2Arr3 = MainActivity.PAIRS;
                String title = this.item.section;
                // Kind 2 prefixes the item's section with "rail:" and passes it to requirePin
                // inside a SettingsOpenAction.
                String title2 = TextFormat.format("rail:", title);
                this.activity.requirePin(false, new SettingsOpenAction((byte) 1, title2, this.activity));
                return Unit.INSTANCE;
            // Any kind other than 0 to 2 records the item as opened. It goes through iconCache
            // when one exists, otherwise straight to ReeloHistory.
            default:
                ReeloView reelo = this.activity.iconCache;
                if (reelo != null) {
                    reelo.markOpened(this.item);
                } else {
                    Handler handler = ReeloHistory.mainHandler;
                    ReeloHistory.recordOpened(this.activity, this.item);
                }
                return Unit.INSTANCE;
        }
    }
}
