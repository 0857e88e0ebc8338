/*
 * Runs one of four actions chosen by kind, with payload and value read differently for each. Kind
 * 0 pauses or resumes ad blocking on the configured server and then notifies PiHoleClient
 * listeners. Kind 1 scrolls an AutoScrollGroup, and kind 2 posts a target change into a
 * ChunkScheduler. Any other kind, including 3 from the two-argument constructor, forwards a key to
 * the registered KeyCallback's activity.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.net.URLEncoder;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import ru.brivotra.launcher.HomeButtonService;

/**
 * Runnable whose work is chosen by {@code kind}: ad-blocker protection control, auto-scrolling,
 * a queue target update, or forwarding a key to the registered activity.
 */
public final class BlockerTask implements Runnable {
    public final Object payload;
    /**
     * Minutes of pause for kind 0 (0 resumes blocking), scroll x for kind 1, new target for kind
     * 2, and the forwarded number otherwise.
     */
    public final int value;
    public final byte kind;

    public BlockerTask(int value, String payload) {
        this.kind = 3;
        this.value = value;
        this.payload = payload;
    }

    public BlockerTask(Object payload, int blockVersion, byte kind) {
        this.kind = kind;
        this.payload = payload;
        this.value = blockVersion;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        Object payload = this.payload;
        int value = this.value;
        switch (kind) {
            case 0: {
                int blockVersion = value;
                Context context = (Context) payload;
                String subarr = "";
                CopyOnWriteArrayList listeners = PiHoleClient.listeners;
                try {
                    // Either flag set stops before any request is sent, as a failure.
                    if (StringUtils2.locked || StringUtils2.restricted) {
                        throw new IllegalStateException("Check failed.");
                    }

                    SharedPreferences p = context.getApplicationContext().getSharedPreferences("adblock", 0);
                    String url = PiHoleClient.getUrl(context);
                    String serverKind = PiHoleClient.getKind(context);
                    String user = p.getString("user", "");
                    if (user == null) {
                        user = "";
                    }

                    String secret = p.getString("secret", "");
                    if (secret != null) {
                        subarr = secret;
                    }

                    // The request shape depends on the stored server kind. For value 5, pihole6
                    // posts blocking false with a timer of 300 seconds, pihole5 sends disable=300,
                    // and other kinds post enabled false with a duration of 300000 ms. Value 0
                    // instead gives a null timer, enable, or duration 0.
                    if (serverKind.equals("pihole6")) {
                        JSONObject body = new JSONObject().put("blocking", blockVersion == 0);
                        Object timer;
                        if (blockVersion == 0) {
                            timer = JSONObject.NULL;
                        } else {
                            timer = blockVersion * 60;
                        }

                        PiHoleClient.requestWithSession(url, subarr, "POST", "/api/dns/blocking", body.put("timer", timer).toString());
                    } else if (serverKind.equals("pihole5")) {
                        String action;
                        if (blockVersion == 0) {
                            action = "enable";
                        } else {
                            action = "disable=" + blockVersion * 60;
                        }

                        // The secret goes URL-encoded into the query; the other two kinds send it
                        // through a session or a basic auth header.
                        PiHoleClient.httpRequestNoSession(url + "/admin/api.php?" + action + "&auth=" + URLEncoder.encode(subarr, "UTF-8"), "GET", null, null);
                    } else {
                        JSONObject body = new JSONObject().put("enabled", blockVersion == 0)
                                .put("duration", blockVersion == 0 ? 0L : blockVersion * 60000L);
                        PiHoleClient.httpRequestNoSession(url.concat("/control/protection"), "POST", PiHoleClient.basicAuthHeader(user, subarr), body.toString());
                    }

                    PiHoleClient.refreshStats(url, serverKind, user, subarr);
                    // status becomes ok only when every earlier step succeeded.
                    PiHoleClient.status = "ok";
                } catch (Throwable e) {
                    // Failures set an error status; listeners are still notified below.
                    PiHoleClient.status = "error";
                }

                PiHoleClient.notifyListeners();
                return;
            }
            case 1: {
                AutoScrollGroup self = (AutoScrollGroup) payload;
                int target = value;
                // Scrolls only when auto-scroll is off and the view is not already at value.
                if (!self.getAllowAutoScroll() && self.getScrollX() != target) {
                    self.smoothScrollTo(target, 0);
                }
                return;
            }
            case 2: {
                CallbackPoster poster = (CallbackPoster) payload;
                int newTarget = value;
                Controller listener = poster.listener;
                String deviceInfo = Util.DEVICE_INFO;
                ChunkScheduler queue = listener.player.queue;
                ConstantValueAction builder = new ConstantValueAction(newTarget, (byte) 2);
                queue.getClass();
                // Must run on the looper of the queue's handler, which checkState enforces.
                StringUtils2.checkState(Looper.myLooper() == ((HandlerWrapper) queue.freeBuffers).handler.getLooper());
                // maxChunks is raised before the DispatchTask6 is posted, and setTarget then
                // applies value directly.
                ++queue.maxChunks;
                queue.post(new DispatchTask6(queue, builder, (byte) 12));
                Integer existing = (Integer) queue.chunks;
                queue.setTarget(newTarget);
                return;
            }
            default: {
                int predicted = value;
                String versionKey = (String) payload;
                ByteKey companion = HomeButtonService.companion;
                RemoteKeyStore store = RemoteKeyStore.INSTANCE;
                KeyCallback callback = RemoteKeyStore.listener;
                // Without a registered callback the key is dropped; otherwise the WallpaperTask
                // runs on the activity's UI thread.
                if (callback != null) {
                    versionKey.getClass();
                    Activity activity = callback.activity;
                    activity.runOnUiThread(new WallpaperTask(activity, predicted, versionKey, (byte) 3));
                }
                return;
            }
        }
    }
}
