/*
 * Enumerates the surface configurations, each as three flags: texture-backed, synchronous, and
 * software rather than hardware rendering.
 */
package app.core;

public enum SurfaceMode {
            /**
             * Only the texture mode sets textured, and only the software mode sets software.
             */
            SURFACE_HW_ASYNC(false, false, false),
            SURFACE_HW_SYNC(false, true, false),
            TEXTURE_HW_SYNC(true, true, false),
            SURFACE_SW(false, false, true),
    ;

    public final boolean textured;
    public final boolean synchronous;
    public final boolean software;

    SurfaceMode(boolean textured, boolean synchronous, boolean software) {
        this.textured = textured;
        this.synchronous = synchronous;
        this.software = software;
    }
}
