// Bundle keys for numbered fields: each number as its short base-36 string.
package app.core;

public final class IntKeys {
    private IntKeys() {
    }

    public static String[] of(int... fields) {
        String[] keys = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            keys[i] = Util.intToStringMaxRadix(fields[i]);
        }
        return keys;
    }
}
