// Waits for a network after a video background failed to load, then has the main thread try again (BackgroundTask2 kind 8).
package app.core;

import android.net.ConnectivityManager;
import android.net.Network;

public final class NetworkRetryCallback extends ConnectivityManager.NetworkCallback {
    public final ConnectivityManager manager;
    public final VideoBackground background;

    public NetworkRetryCallback(ConnectivityManager manager, VideoBackground background) {
        this.manager = manager;
        this.background = background;
    }

    @Override
    public final void onAvailable(Network network) {
        // Called on a system thread; the retry itself runs on the background's main handler.
        this.background.handler.post(new BackgroundTask2(this.background, this, (byte) 8));
    }
}
