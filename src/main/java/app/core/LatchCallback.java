/*
 * Implements BiAction so that every call to invoke counts the held latch down and returns
 * Unit.INSTANCE, releasing waiting threads once the count reaches zero.
 */
package app.core;

import java.util.concurrent.CountDownLatch;

import app.core.Unit;

/**
 * Counts the latch down whenever invoked, whatever the arguments.
 */
public final class LatchCallback implements BiAction {

    public final byte variant;
    public final CountDownLatch latch;

    public LatchCallback(CountDownLatch l, byte variant) {
        this.variant = variant;
        latch = l;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        byte variant = this.variant;
        Unit unit = Unit.INSTANCE;
        CountDownLatch latch = this.latch;
        switch (variant) {
            case 0:
                // countDown on a latch already at zero does nothing, so extra calls have no
                // effect.
                latch.countDown();
                return unit;
            default:
                latch.countDown();
                return unit;
        }
    }
}
