/*
 * A deferred callback step chosen by kind: 1 gives the app whose daily screen-time limit ran out
 * 30 more minutes today (the "extend" button of the limit dialog); 3 answers a VPN ping request
 * that cannot be made (not connected) with no latency (-1).
 */
package app.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class CallbackTask implements Runnable {
    public final byte kind;
    public final Object target;
    public final Object context;

    public CallbackTask(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
        this.context = null;
    }

    public CallbackTask(byte kind, Object target, Object context) {
        this.kind = kind;
        this.target = target;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                Context context = (Context) this.context;
                String packageName = (String) this.target;
                ScreenTimeTracker tracker = ScreenTimeTracker.INSTANCE;
                synchronized (tracker) {
                    tracker.resetIfNewDay(context);
                    JSONObject extra = ScreenTimeTracker.extraTime;
                    try {
                        extra.put(packageName, extra.optInt(packageName, 0) + 30);
                    } catch (JSONException e) {
                        throw new IllegalArgumentException(e);
                    }
                    context.getApplicationContext().getSharedPreferences("screentime", 0).edit()
                            .putString("extra", extra.toString()).apply();
                }
                return;
            }
            default:
                ((ResultCallback2) this.target).invoke(-1L);
        }
    }
}
