// A page whose scroll position and selection can be kept while another screen is in front.
package app.core;

public interface ContentController {
    /** The page's state now, to be handed back when the page is shown again. */
    Object captureState();
}
