/*
 * What the HomeKit remote asks of the connected accessibility service: kind 0 brings the
 * launcher's home screen forward when a controller wants the remote screen, kind 1 performs Back.
 * Each answers whether the service took care of it.
 */
package app.core;

import android.accessibilityservice.AccessibilityService;

import ru.brivotra.launcher.HomeButtonService;

public final class SessionCallback implements Thunk, ValueProvider {
    public final HomeButtonService service;
    public final byte kind;

    public SessionCallback(HomeButtonService service, byte kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final Object getValue() {
        if (this.kind == 0) {
            HomeButtonService.launchHome(this.service, false, 2);
            return Boolean.TRUE;
        }
        return this.service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
    }

    @Override
    public final Object call() {
        return getValue();
    }
}
