// Drives a CoverView: tracks the key whose cover is wanted, the pending request for it and the URL last shown.
package app.core;

public final class ImageLoader2 {
    public final CoverView coverView;
    public final Config repository;
    /** True fetches the first source of the list with no cached flag instead of the key itself. */
    public final boolean useFirstSource;
    public String currentKey;
    public String shownUrl;
    public ListenerRequestHolder currentRequest;
    public Runnable scheduledTask;

    public ImageLoader2(CoverView coverView, Config repository, boolean useFirstSource) {
        this.coverView = coverView;
        this.repository = repository;
        this.useFirstSource = useFirstSource;
    }
}
