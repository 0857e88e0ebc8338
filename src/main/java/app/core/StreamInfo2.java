// A camera view's stream state, in the order the status views switch on: connecting, live MJPEG,
// live HLS, still snapshot, no image.
package app.core;

public enum StreamInfo2 {
    CONNECTING,
    LIVE_MJPEG,
    LIVE_HLS,
    SNAPSHOT,
    ERROR
}
