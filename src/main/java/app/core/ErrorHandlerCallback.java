/*
 * Accepts StatsEvent results and discards them: whatever the mode, the event is only checked for
 * null and nothing else happens.
 */
package app.core;

public final class ErrorHandlerCallback implements Callback {
    /**
     * Selects a case in handle, but every case runs the same check, so the value never changes the
     * outcome.
     */
    public final byte mode;

    public ErrorHandlerCallback(byte mode) {
        this.mode = mode;
    }

    /**
     * A null event throws a NullPointerException from getClass; any non-null event returns with no
     * effect.
     */
    private void handle(StatsEvent statsEvent) {
        switch (this.mode) {
            case 0:
                statsEvent.getClass();
                return;
            case 1:
                statsEvent.getClass();
                return;
            case 2:
                statsEvent.getClass();
                return;
            case 3:
                statsEvent.getClass();
                return;
            case 4:
                statsEvent.getClass();
                return;
            case 5:
                statsEvent.getClass();
                return;
            case 6:
                statsEvent.getClass();
                return;
            case 7:
                statsEvent.getClass();
                return;
            case 8:
                statsEvent.getClass();
                return;
            case 9:
                statsEvent.getClass();
                return;
            case 10:
                statsEvent.getClass();
                return;
            case 11:
                statsEvent.getClass();
                return;
            case 12:
                statsEvent.getClass();
                return;
            case 13:
                statsEvent.getClass();
                return;
            case 14:
                statsEvent.getClass();
                return;
            case 15:
                statsEvent.getClass();
                return;
            case 16:
                statsEvent.getClass();
                return;
            case 17:
                statsEvent.getClass();
                return;
            case 18:
                statsEvent.getClass();
                return;
            case 19:
                statsEvent.getClass();
                return;
            case 20:
                statsEvent.getClass();
                return;
            case 21:
                statsEvent.getClass();
                return;
            case 22:
                statsEvent.getClass();
                return;
            case 23:
                statsEvent.getClass();
                return;
            case 24:
                statsEvent.getClass();
                return;
            case 25:
                statsEvent.getClass();
                return;
            case 26:
                statsEvent.getClass();
                return;
            case 27:
                statsEvent.getClass();
                return;
            case 28:
                statsEvent.getClass();
                return;
            default:
                statsEvent.getClass();
                return;
        }
    }

    @Override
    public final void onResult(Object obj) {
        // A result that is not a StatsEvent fails with a ClassCastException before handle runs.
        handle((StatsEvent) obj);
    }
}
