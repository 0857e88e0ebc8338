/*
 * Array helpers: first element or null, last index, and joining mapped elements.
 */
package app.core;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static <T> T firstOrNull(T[] array) {
        return array.length == 0 ? null : array[0];
    }

    public static int lastIndex(Object[] array) {
        return array.length - 1;
    }

    /** Each byte mapped by transform, joined with separator: the hex of a digest, for one. */
    public static String joinToString(byte[] bytes, CharSequence separator, ResultCallback2 transform) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append((CharSequence) transform.invoke(Byte.valueOf(bytes[i])));
        }
        return sb.toString();
    }
}
