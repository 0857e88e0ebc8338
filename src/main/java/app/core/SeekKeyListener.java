/*
 * Turns media rewind and fast-forward key presses in a dialog into 10-second seeks through
 * NowPlayingHolder.seekBy, passing the String held in the Holder. Every other key or action returns
 * false, so the dialog handles it as usual.
 */
package app.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import ru.brivotra.launcher.NowPlayingService;

public final class SeekKeyListener implements DialogInterface.OnKeyListener {
    public final Activity activity;
    public final Holder controller;

    public SeekKeyListener(Activity activity, Holder holder) {
        this.activity = activity;
        this.controller = holder;
    }

    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // Action 0 is KeyEvent.ACTION_DOWN, so each press seeks once and the release does not seek
        // again.
        if (keyEvent.getAction() == 0) {
            Activity activity = this.activity;
            Holder holder = this.controller;
            // 89 and 90 are KeyEvent's media rewind and fast-forward codes. Returning true
            // consumes the key.
            if (i == 89) {
                NowPlayingHolder nowPlayingHolder = NowPlayingService.sessionTracker;
                NowPlayingHolder.seekBy(activity, -10000L, (String) holder.value);
                return true;
            } else if (i == 90) {
                NowPlayingHolder nowPlayingHolder2 = NowPlayingService.sessionTracker;
                NowPlayingHolder.seekBy(activity, 10000L, (String) holder.value);
                return true;
            }
        }
        return false;
    }
}
