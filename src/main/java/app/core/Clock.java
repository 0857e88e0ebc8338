// The engine's source of time; DEFAULT reads the system clocks. Tests may give their own.
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class Clock {
    public static final Clock DEFAULT = new Clock();

    /** Milliseconds since boot, counting deep sleep. */
    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /** A handler on the looper, with the callback for its messages (may be null). */
    public HandlerWrapper createHandler(Looper looper, Handler.Callback callback) {
        return new HandlerWrapper(new Handler(looper, callback));
    }
}
