// Decides which image links of a hub item can be loaded: non-blank http(s) URLs.
package app.core;

public final class ImageSourceFilter {
    public static boolean accepts(String url) {
        if (url == null) return false;
        String trimmed = url.trim();
        return trimmed.length() > 0 && (trimmed.regionMatches(true, 0, "https://", 0, 8) || trimmed.regionMatches(true, 0, "http://", 0, 7));
    }
}
