/*
 * Session lifecycle callbacks; only onOpen and onClose have empty defaults, and the rest must be
 * implemented.
 */
package app.core;

public interface SessionListener {
    default void onOpen() {}

    void onProgress(int progress, long total);

    void onResult(VideoSource session, IdGenerator id);

    default void onClose() {}

    void onFailure(BufferReader reader) throws ParserException;

    void onReady();
}
