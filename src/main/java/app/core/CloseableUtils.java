/*
 * Closing a resource at the end of a block without hiding the block's own failure, plus small
 * list and set helpers, log shortcuts and the cached reflective Trace lookup.
 */
package app.core;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public class CloseableUtils {

    /* Filled on first use by the trace check: Trace.isTagEnabled and Trace.TRACE_TAG_APP. */
    public static Method traceMethod;
    public static long traceTagApp;

    // ---- closing ----

    /**
     * Closes closeable after a block. With no failure in the block a failure to close is thrown;
     * after a failure it is added to that failure as suppressed, so the block's failure is the
     * one that propagates. The IOException is thrown as it is, undeclared.
     */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            try {
                closeable.close();
            } catch (IOException e) {
                throw StringUtils2.rethrow(e);
            }
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeError) {
            if (closeError != cause) {
                cause.addSuppressed(closeError);
            }
        }
    }

    public static void closeSuppressed(Closeable closeable, Throwable cause) {
        closeFinally(closeable, cause);
    }

    public static void closeAndAddSuppressed(Closeable closeable, Throwable cause) {
        closeFinally(closeable, cause);
    }

    public static void closeWithSuppressed(Closeable closeable, Throwable cause) {
        closeFinally(closeable, cause);
    }

    public static void closeAndSuppress(Closeable closeable, Throwable cause) {
        closeFinally(closeable, cause);
    }

    public static void closeQuietly(Closeable closeable, Throwable cause) {
        closeFinally(closeable, cause);
    }

    // ---- lists and sets ----

    /** The last element; an empty list has none. */
    public static <T> T last(List<T> list) {
        if (list.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        return list.get(list.size() - 1);
    }

    public static <T> Set<T> setOf(T element) {
        return Collections.singleton(element);
    }

    public static <T> Set<T> singletonSet(T element) {
        return Collections.singleton(element);
    }

    public static SetAccumulator newSetAccumulator() {
        return new SetAccumulator();
    }

    /** Freezes the set and returns it. */
    public static SetAccumulator seal(SetAccumulator set) {
        return set.build();
    }

    /** Each element of items mapped by function, in order. */
    public static List transform(List items, ResultCallback2 function) {
        List mapped = new ArrayList(items.size());
        for (Object item : items) {
            mapped.add(function.invoke(item));
        }
        return mapped;
    }

    /**
     * Finishes removing the elements that predicate matches from a list that refused set: the
     * kept elements stand in [0, keptEnd), [keptEnd, from) holds stale copies, and from on is not
     * yet looked at.
     */
    public static void fallbackRemove(List list, Predicate predicate, int keptEnd, int from) {
        for (int i = list.size() - 1; i > from; i--) {
            if (predicate.apply(list.get(i))) {
                list.remove(i);
            }
        }
        for (int i = from - 1; i >= keptEnd; i--) {
            list.remove(i);
        }
    }

    // ---- logging ----

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logError(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    // ---- media ----

    /** The average bitrate in bits per second of byteCount bytes over durationUs, or -2147483647 when unknown. */
    public static int computeBitrate(long byteCount, long durationUs) {
        if (byteCount < 0 || durationUs <= 0) {
            return -2147483647;
        }
        return (int) (byteCount * 8 * 1000000 / durationUs);
    }

    // ---- settings values ----

    /** The font weight a clock weight setting names: thin 200, light 300, regular 400, bold 700; 300 otherwise. */
    public static int toWeight(String weight) {
        if (weight == null) {
            return 300;
        }
        switch (weight) {
            case "thin":
                return 200;
            case "regular":
                return 400;
            case "bold":
                return 700;
            default:
                return 300;
        }
    }

    /** The largest clock text size (dp) of the grid home for a clockSize setting: medium 80, large 100, huge 120; 64 otherwise. */
    public static float toSize(String size) {
        if (size == null) {
            return 64.0f;
        }
        switch (size) {
            case "medium":
                return 80.0f;
            case "large":
                return 100.0f;
            case "huge":
                return 120.0f;
            default:
                return 64.0f;
        }
    }

    /**
     * Unlinks from an ArrayMap's hash table the entry holding key (and value, unless values is
     * null) and answers its index, or -1 when there is none. The arrays themselves are left as
     * they are.
     */
    public static int remove(Object key, Object value, int mask, Object table, int[] entries, Object[] keys, Object[] values) {
        int hash = StringUtils2.smearedHash(key);
        int bucket = hash & mask;
        int[] heads = (int[]) table;
        int next = heads[bucket];
        int previous = -1;
        while (next != 0) {
            int index = next - 1;
            int entry = entries[index];
            if ((entry & ~mask) == (hash & ~mask) && StringUtils2.equal(key, keys[index])
                    && (values == null || StringUtils2.equal(value, values[index]))) {
                if (previous == -1) {
                    heads[bucket] = entry & mask;
                } else {
                    entries[previous] = (entries[previous] & ~mask) | (entry & mask);
                }
                return index;
            }
            previous = index;
            next = entry & mask;
        }
        return -1;
    }
}
