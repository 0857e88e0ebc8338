// Small language helpers the code shares: rounding, regex quoting, title case, class lookup, the
// accessibility-service list and decoding a still image within a size cap; as a base class, the
// locked link operations of a ListBase2 (AtomicNodeLinks does them with field updaters).
package app.core;

import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.regex.Pattern;

public class AppInitializer {
    protected AppInitializer() {
    }

    // ---- the link operations of a ListBase2 and its Waiter nodes; this base does them under
    // the object's lock, AtomicNodeLinks with field updaters

    public void setNext(Waiter node, Waiter next) {
        synchronized (node) {
            node.next = next;
        }
    }

    public void setThread(Waiter node, Thread thread) {
        synchronized (node) {
            node.thread = thread;
        }
    }

    public boolean casListeners(ListBase2 list, RunnableNode expect, RunnableNode update) {
        synchronized (list) {
            if (list.listeners != expect) {
                return false;
            }
            list.listeners = update;
            return true;
        }
    }

    public boolean casState(ListBase2 list, Object expect, Object update) {
        synchronized (list) {
            if (list.value != expect) {
                return false;
            }
            list.value = update;
            return true;
        }
    }

    public boolean casHead(ListBase2 list, Waiter expect, Waiter update) {
        synchronized (list) {
            if (list.waiters != expect) {
                return false;
            }
            list.waiters = update;
            return true;
        }
    }

    /** Rounds half up like Math.round; NaN can't be rounded. */
    public static int roundToInt(float value) {
        if (Float.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return Math.round(value);
    }

    public static int roundToInt(double value) {
        if (Double.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.round(value)));
    }

    /** The text as a regex that matches it literally. */
    public static String quote(String text) {
        return Pattern.quote(text);
    }

    /** The title-case form of a character, as a string (some letters become two). */
    public static String titlecase(char c) {
        String upper = String.valueOf(c).toUpperCase(java.util.Locale.ROOT);
        if (upper.length() > 1) {
            return c == 'ŉ' ? upper : upper.charAt(0) + upper.substring(1).toLowerCase(java.util.Locale.ROOT);
        }
        return String.valueOf(Character.toTitleCase(c));
    }

    public static Class<?> getJavaClass(Object object) {
        return object.getClass();
    }

    /**
     * The ':'-separated enabled-services list with the component added, unchanged when it is
     * already there under its full or short name.
     */
    public static String appendService(String current, String component, String shortName) {
        for (String entry : current.split(":")) {
            if (entry.equalsIgnoreCase(component) || entry.equalsIgnoreCase(shortName)) {
                return current;
            }
        }
        return current.isEmpty() ? component : current + ":" + component;
    }

    /**
     * Decodes an image, halving it while either side exceeds maxSize (a power-of-two sample
     * size), so a large frame never costs more memory than the display needs.
     */
    public static Bitmap decodeBytes(byte[] data, int length, int maxSize) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, length, bounds);
        int sample = 1;
        while (bounds.outWidth / sample > maxSize || bounds.outHeight / sample > maxSize) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length, options);
        if (bitmap == null) {
            throw ParserException.create("Could not decode image data.");
        }
        return bitmap;
    }

    /** A remote-key binding is being captured (RemoteKeyStore's 60-second window is open). */
    public static boolean isCapturing() {
        return android.os.SystemClock.uptimeMillis() < RemoteKeyStore.suppressUntil;
    }

    /** A key cancelled during a capture is swallowed: it is neither recorded nor acted upon. */
    public static boolean shouldConsume(android.view.KeyEvent event) {
        return isCapturing() && event.isCanceled();
    }
    /**
     * The 33-bit PCR base (90 kHz) of the 188-byte TS packet at packetStart in reader's data, when
     * the packet belongs to pcrPid and its adaptation field carries a PCR; else TIME_UNSET.
     */
    public static long readTimestamp(BufferReader reader, int packetStart, int pcrPid) {
        byte[] data = reader.data;
        if (reader.limit - packetStart < 12) {
            return -9223372036854775807L;
        }
        int pid = ((data[packetStart + 1] & 0x1F) << 8) | (data[packetStart + 2] & 0xFF);
        if (pid != pcrPid || (data[packetStart + 3] & 0x20) == 0 || (data[packetStart + 4] & 0xFF) < 7
                || (data[packetStart + 5] & 0x10) == 0) {
            return -9223372036854775807L;
        }
        int p = packetStart + 6;
        return ((data[p] & 0xFFL) << 25) | ((data[p + 1] & 0xFFL) << 17) | ((data[p + 2] & 0xFFL) << 9)
                | ((data[p + 3] & 0xFFL) << 1) | ((data[p + 4] & 0xFFL) >> 7);
    }
}
