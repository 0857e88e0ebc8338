/*
 * Hands one bitmap to a list of callbacks, in list order, when run. Kind 0 holds ObjectPair
 * entries and skips any whose token is cancelled. Kind 1 holds plain callbacks and calls every
 * one.
 */
package app.core;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.List;

public final class ItemBitmapTask implements Runnable {

    public final byte kind;
    public final List items;
    public final Bitmap bitmap;

    /**
     * Builds a kind 0 task; the AppIconLoader argument is not stored.
     */
    public ItemBitmapTask(AppIconLoader appIconLoader, List list, Bitmap bitmap) {
        this.kind = 0;
        this.items = list;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                List list = this.items;
                Bitmap bitmap = this.bitmap;
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    ObjectPair pair = (ObjectPair) next;
                    CancelToken token = pair.first;
                    // A pair with no token is always delivered. Cancellation is checked when run
                    // executes, not when the task is built.
                    if (token != null && token.cancelled) {
                        continue;
                    } else {
                        ResultCallback2 second = pair.second;
                        second.apply(bitmap);
                    }
                }
                return;
            }
            default: {
                List list = this.items;
                Bitmap bitmap = this.bitmap;
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    ResultCallback2 callback = (ResultCallback2) it.next();
                    callback.apply(bitmap);
                }
                return;
            }
        }
    }

    public ItemBitmapTask(List list, Bitmap bitmap) {
        this.kind = 1;
        this.items = list;
        this.bitmap = bitmap;
    }
}
