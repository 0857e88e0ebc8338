/*
 * ValueProvider whose execute() behaviour is chosen by the kind byte given to the constructor.
 * Most kinds do nothing and return Unit.INSTANCE. Kind 25 posts work to the shared main-thread
 * handler, and kind 26 builds a handler, the only kind whose result is something other than
 * Unit.INSTANCE.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class UiTaskDispatcher implements ValueProvider {

    public final byte kind;
    @Override
    public final Object getValue() {
        switch (this.kind) {
            // Kinds 0 through 13 only read SettingsActivity.mainSectionKeys, which initializes
            // SettingsActivity's static state on first access if that has not happened yet, and
            // then return Unit.INSTANCE.
            case 0:
                Set set = SettingsActivity.mainSectionKeys;
                return Unit.INSTANCE;
            case 1:
                Set set2 = SettingsActivity.mainSectionKeys;
                return Unit.INSTANCE;
            case 2:
                Set set3 = SettingsActivity.mainSectionKeys;
                return Unit.INSTANCE;
            case 3:
                Set set4 = SettingsActivity.mainSectionKeys;
                return Unit.INSTANCE;
            case 4:
                Set set5 = SettingsActivity.mainSectionKeys;
                return Unit.INSTANCE;
            case 5:
                Set set6 = SettingsActivity.mainSectionKeys;
                return Unit.INSTANCE;
            case 6:
                Set set7 = SettingsActivity.mainSectionKeys;
                return Unit.INSTANCE;
            case 7:
                Set set8 = SettingsActivity.mainSectionKeys;
                return Unit.INSTANCE;
            case 8:
                Set set9 = SettingsActivity.mainSectionKeys;
                return Unit.INSTANCE;
            case 9:
                Set set10 = SettingsActivity.mainSectionKeys;
                return Unit.INSTANCE;
            case 10:
                Set set11 = SettingsActivity.mainSectionKeys;
                return Unit.INSTANCE;
            case 11:
                Set set12 = SettingsActivity.mainSectionKeys;
                return Unit.INSTANCE;
            case 12:
                Set set13 = SettingsActivity.mainSectionKeys;
                return Unit.INSTANCE;
            case 13:
                Set set14 = SettingsActivity.mainSectionKeys;
                return Unit.INSTANCE;
            // Kinds 14 through 24 leave the switch and reach the final return, giving the same
            // Unit.INSTANCE as any unknown kind.
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                break;
            case 25:
                // Does not run the task here: DispatchTask4 of kind 11 is queued on
                // WatchNextUtils.mainHandler and runs later on that handler's thread.
                WatchNextUtils.mainHandler.post(new DispatchTask4((byte) 11));
                return Unit.INSTANCE;
            case 26:
                // Each call creates a new Handler bound to the main looper, which any thread can
                // use to post work to the main thread.
                return new Handler(Looper.getMainLooper());
            default:
                return Unit.INSTANCE;
        }
        return Unit.INSTANCE;
    }

    public UiTaskDispatcher(byte b) {
        this.kind = b;
    }
}
