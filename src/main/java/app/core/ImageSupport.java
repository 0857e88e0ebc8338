// Image helpers' holder; reading initMarker makes sure the class is initialised before a bitmap is shown.
package app.core;

public final class ImageSupport {
    public static int initMarker;

    private ImageSupport() {
    }
}
