/*
 * Carries a fixed int and uses it according to mode: as a stats value or an audio session id in
 * onResult, or as the constant result of apply.
 */
package app.core;

public final class ConstantValueAction implements Callback, CheckedFunction {
    public final byte mode;
    public final int value;

    public ConstantValueAction(int i, byte b) {
        this.mode = b;
        this.value = i;
    }

    public ConstantValueAction(Request request, int value, PlaybackPosition positionInfo, PlaybackPosition positionInfo2) {
        this.mode = 0;
        this.value = value;
    }

    @Override // app.core.Callback
    public final void onResult(Object obj) {
        byte b = this.mode;
        int i = this.value;
        switch (b) {
            case 0:
                StatsEvent statsEvent = (StatsEvent) obj;
                statsEvent.getClass();
                StatsContainer statsContainer = (StatsContainer) statsEvent;
                // Only a value of 1 sets flagged, and nothing here clears it, while lastValue is
                // overwritten every time.
                if (i == 1) {
                    statsContainer.flagged = true;
                }
                statsContainer.lastValue = i;
                break;
            default:
                ((PlayerListener) obj).onAudioSessionIdChanged(i);
                break;
        }
    }

    @Override // app.core.CheckedFunction
    public final Object apply(Object obj) {
        Integer num = (Integer) obj;
        // The Integer argument is cast but ignored; the result is always value.
        return Integer.valueOf(this.value);
    }
}
