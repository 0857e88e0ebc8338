// Array helpers: list views, copies, joins and wiping of byte arrays.
package app.core;

import java.util.Arrays;
import java.util.List;

public final class ArrayConverter {
    private ArrayConverter() {
    }

    /** A fixed-size list backed by the array. */
    public static <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }

    public static byte[] copyOfRange(byte[] array, int from, int to) {
        ArrayChecks.checkToIndex(to, array.length);
        return Arrays.copyOfRange(array, from, to);
    }

    /** first followed by second. */
    public static byte[] concat(byte[] first, byte[] second) {
        byte[] joined = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }

    /** Each byte through transform, joined with separator. */
    public static String joinToString(byte[] bytes, String separator, ResultCallback2 transform) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append((CharSequence) transform.invoke(bytes[i]));
        }
        return builder.toString();
    }

    /** Overwrites the array with zeros. */
    public static void erase(byte[] bytes) {
        Arrays.fill(bytes, (byte) 0);
    }

    /** Overwrites the array with zeros. */
    public static void clear(byte[] bytes) {
        Arrays.fill(bytes, (byte) 0);
    }
}
