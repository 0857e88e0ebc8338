/*
 * Runs the action chosen by mode for a Command: launching an activity or a system settings screen
 * through Navigator.launchIntent with the stored listener, or starting a background cleanup. The two
 * constructors differ only in argument order.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

import ru.brivotra.launcher.AerialActivity;
import ru.brivotra.launcher.MainActivity;

public final class ActionRunnable implements ResultCallback2 {
    public final byte mode;
    public final Context context;
    public final ValueProvider listener;

    public ActionRunnable(ValueProvider listener, Context context, byte mode) {
        this.mode = mode;
        this.listener = listener;
        this.context = context;
    }

    public ActionRunnable(Context context, ValueProvider listener, byte mode) {
        this.mode = mode;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Every case first fails with a NullPointerException on a null command.
     */
    private Unit handle(Command command) {
        byte mode = this.mode;
        Unit unit = Unit.INSTANCE;
        Context context = this.context;
        ValueProvider listener = this.listener;
        switch (mode) {
            case 0:
                command.getClass();
                listener.invoke();
                // Mode 0 invokes the listener first, then opens MainActivity only when
                // AccessoryInfoSource could not launch its fallback input.
                if (!AccessoryInfoSource.INSTANCE.launchFallbackInput(context)) {
                    Navigator.launchIntent(listener, context, new Intent(context, MainActivity.class));
                }
                return unit;
            case 1:
                command.getClass();
                // Mode 1 opens AerialActivity with the boolean extra manual set to true.
                Intent aerialIntent = new Intent(context, AerialActivity.class).putExtra("manual", true);
                Navigator.launchIntent(listener, context, aerialIntent);
                return unit;
            case 2:
                command.getClass();
                // Mode 2 shows a status message at once, then hands the work to
                // ShoreExecutors.ioExecutor as BackgroundTask3 mode 8 instead of running it on the
                // calling thread.
                command.valueText.invoke("Очистка…");
                ShoreExecutors.ioExecutor.execute(new BackgroundTask3(context, listener, command, (byte) 8));
                return unit;
            case 3:
                command.getClass();
                // Modes 3 and 4 both open MainActivity with openSmartHome set to true.
                Intent smartHomeIntent = new Intent(context, MainActivity.class).putExtra("openSmartHome", true);
                Navigator.launchIntent(listener, context, smartHomeIntent);
                return unit;
            case 4:
                command.getClass();
                Intent smartHomeIntent2 = new Intent(context, MainActivity.class).putExtra("openSmartHome", true);
                Navigator.launchIntent(listener, context, smartHomeIntent2);
                return unit;
            case 5:
                command.getClass();
                // Modes 5 to 7 and any other value open system settings by action string: Wi-Fi
                // for 5, Bluetooth for both 6 and 7, and sound for the rest.
                Navigator.launchIntent(listener, context, new Intent("android.settings.WIFI_SETTINGS"));
                return unit;
            case 6:
                command.getClass();
                Navigator.launchIntent(listener, context, new Intent("android.settings.BLUETOOTH_SETTINGS"));
                return unit;
            case 7:
                command.getClass();
                Navigator.launchIntent(listener, context, new Intent("android.settings.BLUETOOTH_SETTINGS"));
                return unit;
            default:
                command.getClass();
                Navigator.launchIntent(listener, context, new Intent("android.settings.SOUND_SETTINGS"));
                return unit;
        }
    }

    @Override
    public final Object invoke(Object obj) {
        return handle((Command) obj);
    }
}
