/*
 * Provider that builds one object per call, with the kind deciding which type. Kind 4 is the
 * exception: it creates one shared TransferListener on first use and returns that same instance
 * afterwards. Every other kind returns a fresh object each time.
 */
package app.core;

import android.content.Context;

import java.util.HashMap;

public final class ServiceFactory implements Provider {
    public final byte kind;
    public final Context context;

    public ServiceFactory(Context context, byte b) {
        this.kind = b;
        this.context = context;
    }


    @Override
    public final Object get() {
        byte b = this.kind;
        Context context = this.context;
        switch (b) {
        case 0:
            return new RendererFactory(context, new AudioProvider(context), ExtractorFactory.INSTANCE);
        case 1:
            // Kinds 1 and 2 build identical ProviderUtils objects.
            return new ProviderUtils(context, new ExtractorFactory2());
        case 2:
            return new ProviderUtils(context, new ExtractorFactory2());
        case 3:
            return new DefaultTrackSelector(context);
        case 4:
            ImmutableArrayList listCopy = TransferListener.defaultList;
            TransferListener defaultListener;
            // Checking and assigning under the class lock means concurrent first calls create only
            // one listener.
            synchronized (TransferListener.class) {
                defaultListener = TransferListener.instance;
                if (defaultListener == null) {
                    // Key 0 gets 1000000. Keys 2, 3, 4, 5, 7, 9 and 10 all get this same
                    // Long.MIN_VALUE + 1 value.
                    Long unsetValue = -9223372036854775807L;
                    // The listener keeps the application context instead of the caller's context;
                    // a null context gives null.
                    Context appContext = context == null ? null : context.getApplicationContext();
                    HashMap result = new HashMap(8);
                    result.put(0, 1000000L);
                    result.put(2, unsetValue);
                    result.put(3, unsetValue);
                    result.put(4, unsetValue);
                    result.put(5, unsetValue);
                    result.put(10, unsetValue);
                    result.put(9, unsetValue);
                    result.put(7, unsetValue);
                    TransferListener newListener = new TransferListener(appContext, result);
                    TransferListener.instance = newListener;
                    defaultListener = newListener;
                }
            }
            return defaultListener;
        default:
            return new RendererFactory(context, new AudioProvider(context), ExtractorFactory.INSTANCE);
        }
    }
}
