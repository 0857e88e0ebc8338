/*
 * What a video sink's frames are released to: render a frame at a release time, drop one, clear
 * what is queued, and the offset of the frames of the next stream.
 */
package app.core;

public interface FrameController {
    void renderFrame(long releaseTimeNs, long presentationTimeUs, boolean firstFrame);

    void dropFrame();

    void clear();

    void setOffset(int frameOffset);
}
