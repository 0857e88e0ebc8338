/*
 * Builds a 128-entry ASCII lookup mapping '0'-'9' to 0-9 and both 'A'-'Z' and 'a'-'z' to 10-35;
 * every other character maps to -1.
 */
package app.core;

import java.util.Arrays;

public abstract class Base36Table {
    public static final byte[] decodeTable;

    static {
        byte[] table = new byte[128];
        Arrays.fill(table, (byte) -1);
        for (int i = 0; i < 10; i++) {
            table[i + 48] = (byte) i;
        }
        for (int i = 0; i < 26; i++) {
            byte b = (byte) (i + 10);
            table[i + 65] = b;
            table[i + 97] = b;
        }
        decodeTable = table;
    }
}
