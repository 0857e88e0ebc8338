/*
 * Boolean gate that threads wait on until open is called. Nothing in this class resets it, so once
 * opened every wait returns at once.
 */
package app.core;

public final class ConditionVariable2 {
    public final Clock clk;
    public boolean isOpen;

    public ConditionVariable2(Clock clock) {
        this.clk = clock;
    }

    public final synchronized void block() {
        boolean interrupted = false;
        // Interrupts do not end the wait; the flag is restored afterwards so callers still see it.
        while (!this.isOpen) {
            try {
                wait();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    public final synchronized boolean block(long timeoutMs) {
        // A zero or negative timeout only polls the current state.
        if (timeoutMs <= 0) {
            return this.isOpen;
        }
        long now = this.clk.elapsedRealtime();
        long endTime = timeoutMs + now;
        // On overflow, wait without a timeout
        if (endTime < now) {
            block();
        } else {
            boolean interrupted = false;
            while (!this.isOpen && now < endTime) {
                try {
                    wait(endTime - now);
                } catch (InterruptedException e) {
                    interrupted = true;
                }
                // Re-reading the time after each wakeup handles early or spurious returns from
                // wait.
                now = this.clk.elapsedRealtime();
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        return this.isOpen;
    }

    public final boolean open() {
        synchronized (this) {
            // Returns true only for the call that actually opened the gate; notifyAll then wakes
            // every waiter.
            if (this.isOpen) {
                return false;
            }
            this.isOpen = true;
            notifyAll();
            return true;
        }
    }

    public ConditionVariable2() {
        this(Clock.DEFAULT);
    }
}
