// AerialActivity's delayed hide: after its long run (90 min, 30 with OLED care) the screensaver closes.
package app.core;

import ru.brivotra.launcher.AerialActivity;

public final class AerialFinishRunnable implements Runnable {
    public final Object target;
    public final byte kind;

    public AerialFinishRunnable(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        AerialActivity activity = (AerialActivity) this.target;
        if (!activity.isFinishing()) activity.finish();
    }
}
