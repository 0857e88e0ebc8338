/*
 * Runnable bound to one CameraView request generation. Actions 0 and 1 report StreamInfo2.ERROR
 * with an empty message to onStatusChanged, and any other action calls startAlice again with the
 * owner's streamUrl. Every branch first requires the owner to be active and requestCounter to
 * still equal the stored generation, so a task from a superseded request does nothing.
 */
package app.core;

public final class ErrorNotifyTask implements Runnable {
    public final byte action;
    public final CameraView owner;
    public final int generation;

    public ErrorNotifyTask(CameraView owner, int generation, byte action) {
        this.owner = owner;
        this.generation = generation;
        this.action = action;
    }

    @Override
    public final void run() {
        byte action = this.action;
        StreamInfo2 status;
        
        switch (action) {
            case 0:
                status = StreamInfo2.ERROR;
                if (this.owner.active && this.owner.requestCounter.get() == this.generation) {
                    BiAction callback = this.owner.onStatusChanged;
                    // A null callback skips the report. The callback is read when the task runs,
                    // so one set after posting is still used.
                    if (callback != null) {
                        callback.invoke(status, "");
                    }
                }
                break;
            case 1:
                status = StreamInfo2.ERROR;
                if (this.owner.active && this.owner.requestCounter.get() == this.generation) {
                    BiAction callback = this.owner.onStatusChanged;
                    if (callback != null) {
                        callback.invoke(status, "");
                    }
                }
                break;
            default:
                status = StreamInfo2.ERROR;
                // This retry branch ignores status. streamUrl is read at run time, so if the URL
                // changed after posting, the new one is used.
                if (this.owner.active && this.owner.requestCounter.get() == this.generation) {
                    this.owner.startAlice(this.generation, this.owner.streamUrl);
                }
        }
    }
}
