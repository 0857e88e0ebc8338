/*
 * One subtitle entry of a transport stream's subtitling descriptor: its language and the four
 * bytes (page ids) kept as initialization data.
 */
package app.core;

public final class SubtitleInfo {
    public final String language;
    public final byte[] initializationData;

    public SubtitleInfo(String language, byte[] initializationData) {
        this.language = language;
        this.initializationData = initializationData;
    }
}
