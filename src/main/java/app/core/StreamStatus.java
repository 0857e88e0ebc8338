/*
 * Lists three video stream states, each with its Russian display label.
 */
package app.core;

public enum StreamStatus {
    HLS("Смотреть видео"),
    OFFLINE("Камера не в сети"),
    UNSUPPORTED("Видео недоступно через Алису");
    
    public final String label;

    StreamStatus(String label) {
        this.label = label;
    }
}
