/*
 * Two bitmap slots, a lock object and the current slot index.
 */
package app.core;

import android.graphics.Bitmap;

public final class DoubleBuffer {
    public final Object lock = new Object();
    public final Bitmap[] buffers = new Bitmap[2];
    public int index = 0;
}
