/*
 * The charset of text in files, requests, keys and digests: UTF-8 under each name callers use.
 */
package app.core;

import java.nio.charset.Charset;

public final class TextCharsets {
    public static final Charset UTF_8 = Charsets.UTF_8;
    public static final Charset DEFAULT = Charsets.UTF_8;
    public static final Charset defaultCharset = Charsets.UTF_8;
    public static final Charset main = Charsets.UTF_8;
    public static final Charset alternate = Charsets.UTF_8;

    private TextCharsets() {
    }
}
