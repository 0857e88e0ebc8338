/*
 * A request to switch a playlist tracker (the owner's handler) to another location.
 */
package app.core;

public final class SourceSwitchTask {
    public final AudioSinkOwner owner;

    public SourceSwitchTask(AudioSinkOwner owner) {
        this.owner = owner;
    }
}
