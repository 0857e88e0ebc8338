/*
 * Resolves the platform API level once, when the class is initialized, and exposes it as a shared
 * constant.
 */
package app.core;

/** {@code Build.VERSION.SDK_INT} read by reflection; null when unavailable or not positive. */
public abstract class AndroidSdk {
    public static final Integer sdkInt =
            reflectInt("android.os.Build$VERSION", "SDK_INT");

    private static Integer reflectInt(String className, String fieldName) {
        try {
            Object value = Class.forName(className).getField(fieldName).get(null);
            return value instanceof Integer && (Integer) value > 0
                    ? (Integer) value
                    : null;
        } catch (Throwable t) {
            // Any failure, such as a missing class or field or a security error, yields null
            // instead of escaping class initialization.
            return null;
        }
    }
}
