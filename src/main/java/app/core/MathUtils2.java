/*
 * Number, range and small collection helpers: clamps, rounding, int ranges, read-only lists,
 * set and map equality, reading a whole text, char case, and the shared AudioManager.
 */
package app.core;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class MathUtils2 {

    /* Set on the main thread by DispatchTask6 kind 6; read through getAudioManager. */
    public static volatile AudioManager audioManager;

    /** The AudioManager of the application, looked up once. */
    public static AudioManager getAudioManager(Context context) {
        AudioManager manager = audioManager;
        if (manager == null) {
            manager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager = manager;
        }
        return manager;
    }

    private MathUtils2() {
    }

    // ---- clamps ----

    public static int clamp(int value, int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        }
        return value < min ? min : Math.min(value, max);
    }

    public static long clamp(long value, long min, long max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        }
        return value < min ? min : Math.min(value, max);
    }

    public static float clamp(float value, float min, float max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        }
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        }
        return value < min ? min : Math.min(value, max);
    }

    public static int clampInt(int value, int min, int max) {
        return clamp(value, min, max);
    }

    public static int coerceInInt(int value, int min, int max) {
        return clamp(value, min, max);
    }

    public static float clampFloat(float value, float min, float max) {
        return clamp(value, min, max);
    }

    public static float coerceIn(float value, float min, float max) {
        return clamp(value, min, max);
    }

    public static int coerceIn(int value, int min, int max) {
        return clamp(value, min, max);
    }

    public static int coerceAtLeast(int value, int min) {
        return Math.max(value, min);
    }

    public static float coerceAtLeast(float value, float min) {
        return Math.max(value, min);
    }

    public static int coerceAtLeastInt(int value, int min) {
        return Math.max(value, min);
    }

    public static int atLeast(int value, int min) {
        return Math.max(value, min);
    }

    public static int coerceAtMost(int value, int max) {
        return Math.min(value, max);
    }

    public static int max(int a, int b) {
        return Math.max(a, b);
    }

    public static long max(long a, long b) {
        return Math.max(a, b);
    }

    public static float minOf(float a, float b) {
        return Math.min(a, b);
    }

    /** The nearest int; NaN has none. */
    public static int round(float value) {
        if (Float.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return Math.round(value);
    }

    public static int checkRadix(int radix) {
        if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range " + Character.MIN_RADIX + ".." + Character.MAX_RADIX);
        }
        return radix;
    }

    /** The int in text, or null when text is not a decimal int. */
    public static Integer parseIntOrNull(String text) {
        try {
            return Integer.valueOf(Integer.parseInt(text));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- ranges: from start up to, but not including, end ----

    public static IntRange until(int start, int end) {
        return end <= Integer.MIN_VALUE ? new IntRange(1, 0) : new IntRange(start, end - 1);
    }

    public static IntRange range(int start, int end) {
        return until(start, end);
    }

    public static IntRange rangeOf(int start, int end) {
        return until(start, end);
    }

    // ---- lists ----

    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        return items.length == 1 ? Collections.singletonList(items[0])
                : Collections.unmodifiableList(Arrays.asList(items.clone()));
    }

    public static <T> List<T> singletonList(T item) {
        return Collections.singletonList(item);
    }

    public static <T> List<T> listOfOne(T item) {
        return Collections.singletonList(item);
    }

    /** A read-only copy of the list as it is now. */
    public static <T> List<T> snapshot(Collection<? extends T> items) {
        return Collections.unmodifiableList(new ArrayList<T>(items));
    }

    public static <T> List<T> copyOf(Collection<? extends T> items) {
        return new ArrayList<T>(items);
    }

    public static <T> List<T> unmodifiable(List<T> items) {
        return Collections.unmodifiableList(items);
    }

    // ---- lists built in steps, then frozen ----

    public static ItemList newList() {
        return new ItemList();
    }

    public static ItemList newItemList() {
        return new ItemList();
    }

    public static ItemList createListBuilder() {
        return new ItemList();
    }

    public static ItemList createItemList() {
        return new ItemList();
    }

    /** Freezes the builder and returns it as the finished list. */
    public static ItemList build(ItemList builder) {
        return builder.build();
    }

    public static ItemList unmodifiable(ItemList builder) {
        return builder.build();
    }

    public static RowGroups newRowGroups() {
        return new RowGroups();
    }

    /** Freezes the rows and returns them as the finished list. */
    public static RowGroups copyRows(RowGroups rows) {
        rows.build();
        return rows;
    }

    // ---- equality and hashing by the Set and Map contracts ----

    public static boolean equal(Object a, Object b) {
        return StringUtils2.areEqual(a, b);
    }

    public static boolean objectsEqual(Object a, Object b) {
        return StringUtils2.areEqual(a, b);
    }

    /** Set equality: other is a Set of the same size that holds every element of set. */
    public static boolean equalsImpl(Set<?> set, Object other) {
        if (set == other) {
            return true;
        }
        if (!(other instanceof Set)) {
            return false;
        }
        Set<?> otherSet = (Set<?>) other;
        try {
            return set.size() == otherSet.size() && set.containsAll(otherSet);
        } catch (NullPointerException | ClassCastException e) {
            return false;
        }
    }

    /** The sum of the elements' hash codes, null counting 0. */
    public static int hashCodeImpl(Collection<?> set) {
        int hash = 0;
        for (Object element : set) {
            hash += element == null ? 0 : element.hashCode();
        }
        return hash;
    }

    public static int hashOf(Collection<?> set) {
        return hashCodeImpl(set);
    }

    /** Map equality: other is a Map with the same keys, each mapped to an equal value. */
    public static boolean mapEquals(Map<?, ?> map, Object other) {
        if (map == other) {
            return true;
        }
        if (!(other instanceof Map)) {
            return false;
        }
        Map<?, ?> otherMap = (Map<?, ?>) other;
        if (map.size() != otherMap.size()) {
            return false;
        }
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            if (!StringUtils2.areEqual(value, otherMap.get(key)) || (value == null && !otherMap.containsKey(key))) {
                return false;
            }
        }
        return true;
    }

    // ---- text ----

    public static String readText(Reader reader) {
        try {
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[8192];
            int read;
            while ((read = reader.read(buffer)) >= 0) {
                sb.append(buffer, 0, read);
            }
            return sb.toString();
        } catch (IOException e) {
            throw StringUtils2.rethrow(e);
        }
    }

    public static String readAll(Reader reader) {
        return readText(reader);
    }

    /** A country or language code in upper case, whatever the default locale. */
    public static String normalize(String code) {
        return code.toUpperCase(Locale.ROOT);
    }

    /** The char in upper case as text; a char like 'ß' becomes "SS". */
    public static String toUpper(char c) {
        return String.valueOf(c).toUpperCase(Locale.ROOT);
    }

    public static String toUpperChar(char c) {
        return toUpper(c);
    }

    /** The char in title case when it has one, else in the locale's upper case. */
    public static String upperCaseChar(char c, Locale locale) {
        char title = Character.toTitleCase(c);
        if (title != Character.toUpperCase(c)) {
            return String.valueOf(title);
        }
        return String.valueOf(c).toUpperCase(locale);
    }

    public static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c);
    }

    // ---- views ----

    /** The focusable views of root's subtree, root first, in depth-first order. */
    public static List<View> collectFocusables(View root) {
        List<View> found = new ArrayList<>();
        collectFocusables(root, found);
        return found;
    }

    /** Live view of the elements of set that pass predicate; a sorted set gives a sorted view. */
    public static Set wrap(Set set, Predicate predicate) {
        if (set instanceof java.util.SortedSet) {
            return new FilteredSortedSet(set, predicate);
        }
        return new FilteredSet(set, predicate);
    }

    private static void collectFocusables(View view, List<View> found) {
        if (view.isFocusable()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectFocusables(group.getChildAt(i), found);
            }
        }
    }

    /**
     * Whether a track of this sample MIME type carries its codec setup in its samples, where the
     * engine's own stream readers find it (H.264, H.265 and MPEG-2 parameter sets, AC-4 TOC), so
     * that the container's format is only a fallback until the samples give the full one.
     */
    public static boolean isSupportedType(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        switch (mimeType) {
            case "video/avc":
            case "video/hevc":
            case "video/mpeg2":
            case "audio/ac4":
                return true;
            default:
                return false;
        }
    }
    /**
     * Whether buffer (from position 0) holds a FLAC frame header that fits the stream: the sync
     * word, the channels, bit depth, block size and sample rate the stream info allows, and a
     * matching CRC-8. On success holder.value gets the frame's first sample number.
     */
    public static boolean isValidHeader(BufferReader buffer, FrameHeader header, int syncWord, Timestamp holder) {
        byte[] data = buffer.data;
        int limit = buffer.limit;
        if (limit < 6 || (((data[0] & 0xFF) << 8) | (data[1] & 0xFF)) != syncWord) {
            return false;
        }
        boolean variableBlockSize = (syncWord & 1) == 1;
        int blockSizeCode = (data[2] & 0xFF) >> 4;
        int sampleRateCode = data[2] & 0x0F;
        int channelAssignment = (data[3] & 0xFF) >> 4;
        int sampleSizeCode = (data[3] >> 1) & 7;
        if ((data[3] & 1) != 0 || blockSizeCode == 0 || sampleRateCode == 15) {
            return false;
        }
        if (channelAssignment <= 7 ? channelAssignment + 1 != header.channels : channelAssignment > 10 || header.channels != 2) {
            return false;
        }
        int[] sampleSizes = {0, 8, 12, -1, 16, 20, 24, 32};
        if (sampleSizeCode != 0 && sampleSizes[sampleSizeCode] != header.bitsPerSample) {
            return false;
        }
        // The frame or sample number, UTF-8 coded.
        int at = 4;
        long number = data[at] & 0xFF;
        int extra = 0;
        if ((number & 0x80) != 0) {
            while (extra < 7 && (number & (0x40 >> extra)) != 0) {
                extra++;
            }
            if (extra == 0 || extra > 6) {
                return false;
            }
            number &= 0x3F >> extra;
        }
        if (at + extra + 1 > limit) {
            return false;
        }
        for (int i = 1; i <= extra; i++) {
            if ((data[at + i] & 0xC0) != 0x80) {
                return false;
            }
            number = (number << 6) | (data[at + i] & 0x3F);
        }
        at += extra + 1;
        int blockSize;
        if (blockSizeCode == 1) {
            blockSize = 192;
        } else if (blockSizeCode <= 5) {
            blockSize = 576 << (blockSizeCode - 2);
        } else if (blockSizeCode == 6) {
            if (at >= limit) {
                return false;
            }
            blockSize = (data[at++] & 0xFF) + 1;
        } else if (blockSizeCode == 7) {
            if (at + 1 >= limit) {
                return false;
            }
            blockSize = (((data[at] & 0xFF) << 8) | (data[at + 1] & 0xFF)) + 1;
            at += 2;
        } else {
            blockSize = 256 << (blockSizeCode - 8);
        }
        if (blockSize > header.maxBlockSize) {
            return false;
        }
        int[] sampleRates = {0, 88200, 176400, 192000, 8000, 16000, 22050, 24000, 32000, 44100, 48000, 96000};
        if (sampleRateCode == 12) {
            if (at >= limit || (data[at] & 0xFF) * 1000 != header.sampleRate) {
                return false;
            }
            at += 1;
        } else if (sampleRateCode == 13 || sampleRateCode == 14) {
            if (at + 1 >= limit) {
                return false;
            }
            int rate = ((data[at] & 0xFF) << 8) | (data[at + 1] & 0xFF);
            if ((sampleRateCode == 14 ? rate * 10 : rate) != header.sampleRate) {
                return false;
            }
            at += 2;
        } else if (sampleRateCode != 0 && sampleRates[sampleRateCode] != header.sampleRate) {
            return false;
        }
        if (at >= limit) {
            return false;
        }
        // CRC-8 (polynomial 0x07) of the header bytes before it.
        int crc = 0;
        for (int i = 0; i < at; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        if (crc != (data[at] & 0xFF)) {
            return false;
        }
        holder.value = variableBlockSize ? number : number * header.maxBlockSize;
        return true;
    }
}
