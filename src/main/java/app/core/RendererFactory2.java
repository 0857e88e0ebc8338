/*
 * Builds the renderers for a player from a handler and four controllers, with an optional callback
 * per created renderer.
 */
package app.core;

import android.os.Handler;

public interface RendererFactory2 {
    /**
     * Does nothing unless overridden.
     */
    default void onRendererCreated(Renderer renderer) {
    }

    Renderer[] buildRenderers(Handler handler, Controller controller, Controller controller2, Controller controller3, Controller controller4);
}
