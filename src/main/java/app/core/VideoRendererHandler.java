/*
 * Receives frame-rendered callbacks from the codec on its own Handler and forwards them to the
 * PlayerEngine (the video renderer). Per frame, it advances the renderer, reports video size changes once per distinct
 * size, counts rendered frames and signals the first frame after a state change. Decoder errors
 * are kept on the renderer instead of being thrown.
 */
package app.core;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;

import app.core.Util;

public final class VideoRendererHandler implements Handler.Callback {
    public final PlayerEngine renderer;
    public final Handler handler;

    public VideoRendererHandler(PlayerEngine videoRenderer, CodecAdapter mediaCodecAdapter) {
        renderer = videoRenderer;
        handler = Util.createHandler(this);
        // Registers this object and its Handler with the codec adapter, so frame callbacks arrive
        // either as messages or as direct renderFrame calls.
        mediaCodecAdapter.setOnFrameRenderedListener(this, handler);
    }

    @Override
    public final boolean handleMessage(Message message) {
        // Only message 0 carries a frame timestamp. Any other message is left to other handlers by
        // returning false.
        if (message.what != 0) {
            return false;
        }
        // The 64-bit timestamp is split across arg1 (high half) and arg2 (low half).
        long index = (message.arg1 & 4294967295L) << 32 | (message.arg2 & 4294967295L);
        String str = Util.DEVICE_INFO;
        renderFrame(index);
        return true;
    }

    public final void renderFrame(long timeUs) {
        PlayerEngine videoRenderer = renderer;
        CallbackPoster callbackPoster = videoRenderer.callbackPoster;
        // A callback from a replaced handler, or one arriving after the codec is gone, is ignored.
        if (this != videoRenderer.activeCallback || videoRenderer.codec == null) {
            return;
        }
        // Long.MAX_VALUE marks end of stream. Only the flag is set and no frame is advanced.
        if (timeUs == Long.MAX_VALUE) {
            videoRenderer.endOfStream = true;
            return;
        }
        try {
            videoRenderer.advanceFrame(timeUs);
            Scale videoSize = videoRenderer.videoSize;
            // Size changes are posted only when the size is not Scale.DEFAULT and differs from the
            // last reported size, so repeated frames do not post duplicates.
            if (!videoSize.equals(Scale.DEFAULT) && !videoSize.equals(videoRenderer.lastReportedSize)) {
                videoRenderer.lastReportedSize = videoSize;
                callbackPoster.postChange(videoSize);
            }
            videoRenderer.decoderCounters.count++;
            ActivityHolder activityHolder = videoRenderer.frameState;
            // z is true only when frameState moves into state 3. Only then is DeferredAction
            // posted with the surface and current time, and firstFrameRendered is set.
            boolean z = activityHolder.mode != 3;
            activityHolder.mode = 3;
            activityHolder.clock.getClass();
            activityHolder.lastTimestamp = Util.msToUs(SystemClock.elapsedRealtime());
            if (z) {
                Surface surface = videoRenderer.outputSurface;
                if (surface != null) {
                    Handler handler = callbackPoster.handler;
                    if (handler != null) {
                        long currentRealtime = SystemClock.elapsedRealtime();
                        handler.post(new DeferredAction(callbackPoster, surface, currentRealtime));
                    }
                    videoRenderer.firstFrameRendered = true;
                }
            }
            videoRenderer.notifyFrameRendered(timeUs);
        } catch (Message2 e) {
            videoRenderer.pendingError = e;
        }
    }
}
