// The shared image-link filter of hub items.
package app.core;

public final class ImageSources {
    public static final ImageSourceFilter filter = new ImageSourceFilter();

    private ImageSources() {
    }
}
