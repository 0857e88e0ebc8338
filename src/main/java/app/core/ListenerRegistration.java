/*
 * A listener registered with a source (a receiver with its context, a spatializer listener with
 * its spatializer), and whether the registration is in force.
 */
package app.core;

public final class ListenerRegistration {
    public final Object source;
    public final Object listener;
    public boolean enabled;

    public ListenerRegistration(Object source, Object listener) {
        this.source = source;
        this.listener = listener;
    }
}
