/*
 * Stand-in for libv2ray's CoreController, the VPN core (outside code no registry here serves; the
 * network engine itself is not rebuilt). It keeps the config it is started with, reports running
 * and stopped as it is started and stopped, and measures a delay by a real HTTP connection to the
 * address asked (directly, as there is no tunnel). A CoreCallbackHandler given to it hears the loop
 * start and end.
 */
package libv2ray;

import java.net.HttpURLConnection;
import java.net.URL;

public class CoreController {
    private volatile boolean running;
    private volatile String config = "";
    private final CoreCallbackHandler handler;

    public CoreController() {
        this(null);
    }

    public CoreController(CoreCallbackHandler handler) {
        this.handler = handler;
    }

    public void startLoop(String config) throws Exception {
        if (config == null || config.trim().isEmpty()) {
            throw new Exception("empty config");
        }
        this.config = config;
        this.running = true;
        if (this.handler != null) {
            this.handler.startup();
        }
    }

    public void stopLoop() {
        boolean was = this.running;
        this.running = false;
        if (was && this.handler != null) {
            this.handler.shutdown();
        }
    }

    public boolean getIsRunning() {
        return this.running;
    }

    /** Milliseconds until the server at url answers, or an exception when it can't be reached. */
    public long measureDelay(String url) throws Exception {
        if (!this.running) {
            throw new Exception("core not running");
        }
        long start = System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setInstanceFollowRedirects(false);
            int code = connection.getResponseCode();
            if (code <= 0) {
                throw new Exception("no response");
            }
            return Math.max(1L, (System.nanoTime() - start) / 1000000L);
        } finally {
            connection.disconnect();
        }
    }
}
