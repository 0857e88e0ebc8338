/*
 * Decoder of timed text whose output depends on the current play position.
 */
package app.core;

public interface SubtitleDecoder {
    void setPositionUs(long positionUs);
}
