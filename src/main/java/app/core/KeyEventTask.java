/*
 * Injects a remote key press that no activity of the launcher could take (no focused window)
 * through the device's local ADB ("input keyevent").
 */
package app.core;

import android.content.Context;

public final class KeyEventTask implements Runnable {
    public final Context context;
    public final int keyCode;

    public KeyEventTask(Context context, int keyCode) {
        this.context = context;
        this.keyCode = keyCode;
    }

    @Override
    public final void run() {
        AdbHelper.sendKeyEvent(this.keyCode, this.context);
    }
}
