// Background work on one media URL. Kind 2: the video background failed on the URL for a reason other than a broken connection, so the bytes cached for it are dropped and the next try fetches it afresh.
package app.core;

public final class UrlTask implements Runnable {
    public final String url;
    public final byte kind;

    public UrlTask(String url, byte kind) {
        this.url = url;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 2) {
            MediaCache cache = ActivationManager.videoCache;
            if (cache != null && url != null && url.length() > 0) {
                cache.removeResource(url);
            }
        }
    }
}
