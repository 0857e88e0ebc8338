/*
 * Abstract base holding an offset and an ended flag, with abstract enable and disable hooks.
 */
package app.core;

public abstract class BaseTrackStream extends BitFlags {
    public long offsetUs;
    public boolean ended;

    public abstract void onDisabled();

    public abstract void onEnabled();
}
