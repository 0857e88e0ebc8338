/*
 * Holds a Context and ConfigStore.DEFAULT settings. session, connection, handler and listener stay
 * null, and ready stays false, until other code assigns them.
 */
package app.core;

import android.content.Context;

public final class ConfigHolder2 {
    public SessionAllocator session;
    public boolean ready;
    public final Context context;
    public DialogFactory connection;
    public EventHandler handler;
    public final ConfigStore settings;
    public ContextWrapper2 listener;

    public ConfigHolder2(Context context) {
        this.context = context;
        this.settings = ConfigStore.DEFAULT;
    }
}
