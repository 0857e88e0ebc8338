/*
 * One class serves two roles, and its four constructor slots are cast to different types for each
 * role. As a SocketSessionHandler, handle subscribes to state_changed events over an open socket,
 * keeps the link alive with pings and passes updates for known entities through a filter to the
 * listener's callback. As a SlotFactory, create finds the smallest video format that still
 * fills the viewport and wraps every track of a group in a VideoTrackCandidate, marking which tracks
 * fit under that pixel bound. Callers must fill the slots with the types their role expects, or
 * the casts fail.
 */
package app.core;

import android.graphics.Point;

import java.io.Serializable;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import app.core.Format;
import app.core.Builder;
import app.core.AbstractImmutableList;
import app.core.Util;

public final class HomeAssistantEventReader implements SocketSessionHandler, SlotFactory {
    public final Object state;
    public final Serializable retryDelay;
    public final Object entities;
    public final Object filter;

    public HomeAssistantEventReader(Object obj, Serializable obj2, Object obj3, Object obj4) {
        this.state = obj;
        this.retryDelay = obj2;
        this.entities = obj3;
        this.filter = obj4;
    }

    /**
     * Runs one socket session: p0 is the socket, p1 sends a text frame and p2 reads the next
     * frame, returning null at end of stream. The method returns when the listener is stopped, the
     * subscription is refused or the stream ends, and it throws when a read fails.
     */
    @Override
    public void handle(Object p0, Object p1, Object p2) {
        try {
            StateFetcher listener = (StateFetcher) this.state;
            LongHolder retryDelayHolder = (LongHolder) this.retryDelay;
            LinkedHashMap entityMap = (LinkedHashMap) this.entities;
            BellStateFilter stateFilter = (BellStateFilter) this.filter;
            Socket socket = (Socket) p0;
            ResultCallback2 send = (ResultCallback2) p1;
            ValueProvider read = (ValueProvider) p2;
            if (!listener.stopped) {
                listener.socket = socket;
                // The subscription uses id 1. Only an ack with id 1 and success true starts the
                // event loop, and later events are matched on that same id.
                send.apply("{\"id\":1,\"type\":\"subscribe_events\",\"event_type\":\"state_changed\"}");
                String ack = (String) read.get();
                if (ack != null) {
                    JSONObject ackJson = new JSONObject(ack);
                    if (ackJson.optInt("id") == 1 && ackJson.optBoolean("success")) {
                        // A confirmed subscription resets the retry delay holder to 5000 and sets
                        // a 30-second read timeout.
                        retryDelayHolder.value = 5000L;
                        socket.setSoTimeout(30000);
                        int nextPingId = 1;
                        while (!listener.stopped) {
                            String line;
                            try {
                                line = (String) read.get();
                            } catch (Exception readError) {
                                if (!(readError instanceof SocketTimeoutException)) {
                                    throw readError;
                                }
                                // No traffic for a while: ping and wait briefly for any reply.
                                nextPingId++;
                                send.apply("{\"id\":" + nextPingId + ",\"type\":\"ping\"}");
                                socket.setSoTimeout(8000);
                                line = (String) read.get();
                                socket.setSoTimeout(30000);
                            }
                            if (line == null) {
                                return;
                            }
                            // This substring check skips JSON parsing for frames that cannot be
                            // state changes, such as ping replies.
                            if (StringUtils.contains(line, "state_changed", false)) {
                                JSONObject message = new JSONObject(line);
                                if (StringUtils2.areEqual(message.optString("type"), "event") && message.optInt("id") == 1) {
                                    JSONObject ev = message.optJSONObject("event");
                                    if (ev != null && StringUtils2.areEqual(ev.optString("event_type"), "state_changed")) {
                                        JSONObject data = ev.optJSONObject("data");
                                        if (data != null) {
                                            // Only entities present in the map are handled. A
                                            // missing old_state gives a null previous value, and
                                            // the callback fires only when applyState returns
                                            // true.
                                            Doorbell entry = (Doorbell) entityMap.get(data.optString("entity_id"));
                                            if (entry != null) {
                                                JSONObject newState = data.optJSONObject("new_state");
                                                if (newState != null) {
                                                    JSONObject oldState = data.optJSONObject("old_state");
                                                    String oldStateValue = oldState != null ? oldState.optString("state") : null;
                                                    if (stateFilter.applyState(entry.bell, newState, System.currentTimeMillis(), oldStateValue)) {
                                                        listener.listener.onChanged(listener, entry);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        return;
                    }
                }
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * A Point in the fourth slot overrides the viewport size stored in the settings, and the int
     * array gives the selected track for each renderer.
     */
    @Override
    public ImmutableArrayList create(int rendererIndex, Options trackGroups, int[] formatSupport) {
        SettingsState s = (SettingsState) this.state;
        String str = (String) this.retryDelay;
        int[] selectedTracks = (int[]) this.entities;
        Point viewport = (Point) this.filter;
        int selectedTrack = selectedTracks[rendererIndex];
        int width;
        if (viewport != null) {
            width = viewport.x;
        } else {
            width = s.viewportWidth;
        }
        int height;
        if (viewport != null) {
            height = viewport.y;
        } else {
            height = s.viewportHeight;
        }
        boolean orientationMayChange = s.orientationMayChange;
        int rolePixels;
        // If either viewport side is Integer.MAX_VALUE there is no size limit, so every track
        // counts as within constraints.
        if (width != Integer.MAX_VALUE && height != Integer.MAX_VALUE) {
            rolePixels = Integer.MAX_VALUE;
            for (int i = 0; i < trackGroups.length; i++) {
                Format format = trackGroups.formats[i];
                int videoWidth = format.width;
                int videoHeight = format.height;
                if (videoWidth > 0 && videoHeight > 0) {
                    int maxWidth;
                    int maxHeight;
                    // When orientation may change and the video and the viewport differ in
                    // orientation, the bounds are swapped. For example, a 1080x1920 viewport with
                    // a 1920x1080 video is treated as 1920 wide and 1080 high.
                    if (orientationMayChange && (videoWidth > videoHeight) != (width > height)) {
                        maxWidth = height;
                        maxHeight = width;
                    } else {
                        maxHeight = height;
                        maxWidth = width;
                    }
                    int scaledByHeight = videoWidth * maxHeight;
                    int scaledByWidth = videoHeight * maxWidth;
                    Point fitted;
                    if (scaledByHeight >= scaledByWidth) {
                        fitted = new Point(maxWidth, Util.ceilDivide(scaledByWidth, videoWidth));
                    } else {
                        fitted = new Point(Util.ceilDivide(scaledByHeight, videoHeight), maxHeight);
                    }
                    int formatWidth = format.width;
                    int pixels = formatWidth * videoHeight;
                    // A format qualifies when both of its sides reach 98% of the fitted size, for
                    // example 1881 for a fitted width of 1920. The smallest qualifying pixel count
                    // becomes the bound, and formats with a non-positive side are skipped.
                    if (formatWidth >= (int) (fitted.x * 0.98F) && videoHeight >= (int) (fitted.y * 0.98F) && pixels < rolePixels) {
                        rolePixels = pixels;
                    }
                }
            }
        } else {
            rolePixels = Integer.MAX_VALUE;
        }
        Builder builder = AbstractImmutableList.builder();
        for (int trackIndex = 0; trackIndex < trackGroups.length; trackIndex++) {
            Format format = trackGroups.formats[trackIndex];
            int formatWidth = format.width;
            int formatHeight;
            int pixelCount;
            // Unknown dimensions (-1) give a pixel count of -1, which passes only when there is no
            // bound.
            if (formatWidth != -1 && (formatHeight = format.height) != -1) {
                pixelCount = formatWidth * formatHeight;
            } else {
                pixelCount = -1;
            }
            boolean isWithinMaxConstraints = rolePixels == Integer.MAX_VALUE || pixelCount != -1 && pixelCount <= rolePixels;
            builder.add(new VideoTrackCandidate(rendererIndex, trackGroups, trackIndex, s, formatSupport[trackIndex], str, selectedTrack, isWithinMaxConstraints));
        }
        return builder.build();
    }

    // Lets checked exceptions pass through methods that do not declare them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
