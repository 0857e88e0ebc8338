/*
 * Callback receiving a long value together with a BufferReader.
 */
package app.core;

public interface TimedCallback {
    void onTick(long number, BufferReader reader);
}
