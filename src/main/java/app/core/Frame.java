/*
 * The counters of one decoder while its renderer is enabled: the buffers it rendered (count) and
 * the buffers it dropped (size). The renderer updates them on its thread; readers take the
 * object's monitor first so they see the latest values.
 */
package app.core;

public final class Frame {
    public int count;
    public int size;
}
