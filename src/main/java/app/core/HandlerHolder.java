// An entry of a source's event list: the listener and the handler its events are posted on.
package app.core;

import android.os.Handler;

public final class HandlerHolder {
    public Handler handler;
    public TransferEventListener callbacks;
}
