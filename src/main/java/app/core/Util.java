// Static helpers that the media engine shares: time and sample-count conversions, binary searches over sorted arrays, handlers and loopers, constants.
package app.core;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteOrder;
import java.util.Objects;

public class Util {
    public static final String TAG = "Util";
    public static final String DEVICE_INFO = Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " + Build.VERSION.SDK_INT;
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    // The "unset" time value that the engine uses throughout.
    private static final long TIME_UNSET = -9223372036854775807L;

    /** The bundle keys of several field numbers at once, as intToStringMaxRadix gives each. */
    public static String[] bundleKeys(int... fields) {
        String[] keys = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            keys[i] = intToStringMaxRadix(fields[i]);
        }
        return keys;
    }

    /** Short stable key for a bundle field: the number in base 36. */
    public static String intToStringMaxRadix(int i) {
        return Integer.toString(i, 36);
    }

    /** Duration in microseconds of frameCount frames at sampleRate frames a second. */
    public static long framesToDurationUs(int sampleRate, long frameCount) {
        return scaleLargeValue(frameCount, 1000000L, sampleRate, RoundingMode.DOWN);
    }

    public static long msToUs(long timeMs) {
        return (timeMs == TIME_UNSET || timeMs == Long.MIN_VALUE) ? timeMs : timeMs * 1000L;
    }

    public static long msToUs(Long timeMs) {
        return msToUs(timeMs.longValue());
    }

    public static long usToMs(long timeUs) {
        return (timeUs == TIME_UNSET || timeUs == Long.MIN_VALUE) ? timeUs : timeUs / 1000L;
    }

    public static long toMillis(long timeUs) {
        return usToMs(timeUs);
    }

    public static long constrainValue(long value, long min, long max) {
        return Math.max(min, Math.min(value, max));
    }

    public static long clamp(long value, long min, long max) {
        return constrainValue(value, min, max);
    }

    public static int constrainValue(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Index of the last element below value (at or below it when inclusive); -1 when there is
     * none, or 0 when stayInBounds.
     */
    public static int binarySearchFloor(int[] array, int value, boolean inclusive, boolean stayInBounds) {
        int lo = 0;
        int hi = array.length - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (array[mid] < value || (inclusive && array[mid] == value)) {
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return stayInBounds ? Math.max(0, hi) : hi;
    }

    public static int binarySearchFloor(long[] array, long value, boolean inclusive, boolean stayInBounds) {
        int lo = 0;
        int hi = array.length - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (array[mid] < value || (inclusive && array[mid] == value)) {
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return stayInBounds ? Math.max(0, hi) : hi;
    }

    /** Floor search that may give -1 when every element is above value. */
    public static int binarySearchFloor(long[] array, long value, boolean inclusive) {
        return binarySearchFloor(array, value, inclusive, false);
    }

    /** Floor search kept in bounds: 0 when every element is above value. */
    public static int findFloorIndex(long[] array, long value, boolean inclusive) {
        return binarySearchFloor(array, value, inclusive, true);
    }

    /** Floor search over a sorted array; -1 when every element is above value. */
    public static int binarySearch(long[] array, long value, boolean inclusive) {
        return binarySearchFloor(array, value, inclusive, false);
    }

    /**
     * Index of the first element above value (at or above it when inclusive); array.length when
     * there is none.
     */
    public static int binarySearchCeilUnbounded(long[] array, long value, boolean inclusive) {
        int lo = 0;
        int hi = array.length - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (array[mid] > value || (inclusive && array[mid] == value)) {
                hi = mid - 1;
            } else {
                lo = mid + 1;
            }
        }
        return lo;
    }

    /** Ceiling search kept in bounds: the last index when every element is below value. */
    public static int binarySearchCeil(long[] array, long value, boolean inclusive) {
        return Math.min(array.length - 1, binarySearchCeilUnbounded(array, value, inclusive));
    }

    /** value * multiplier / divisor without overflow, rounded as asked. */
    public static long scaleLargeValue(long value, long multiplier, long divisor, RoundingMode roundingMode) {
        if (value == 0 || multiplier == 0) {
            return 0;
        }
        if (divisor >= multiplier && divisor % multiplier == 0) {
            return divide(value, divisor / multiplier, roundingMode);
        }
        if (divisor < multiplier && multiplier % divisor == 0) {
            return value * (multiplier / divisor);
        }
        if (divisor >= value && divisor % value == 0) {
            return divide(multiplier, divisor / value, roundingMode);
        }
        if (divisor < value && value % divisor == 0) {
            return multiplier * (value / divisor);
        }
        return new BigDecimal(value).multiply(new BigDecimal(multiplier))
                .divide(new BigDecimal(divisor), 0, roundingMode).longValueExact();
    }

    public static long scale(long value, long multiplier, long divisor, RoundingMode roundingMode) {
        return scaleLargeValue(value, multiplier, divisor, roundingMode);
    }

    private static long divide(long numerator, long denominator, RoundingMode roundingMode) {
        return new BigDecimal(numerator).divide(new BigDecimal(denominator), 0, roundingMode).longValueExact();
    }

    public static long getMediaDurationForPlayoutDuration(long playoutDuration, float speed) {
        return speed == 1.0f ? playoutDuration : Math.round(playoutDuration * (double) speed);
    }

    public static long getPlayoutDurationForMediaDuration(long mediaDuration, float speed) {
        return speed == 1.0f ? mediaDuration : Math.round(mediaDuration / (double) speed);
    }

    /** Whether the AudioFormat encoding is linear PCM (8, 16, 24, 32 bit integer or float). */
    public static boolean isEncodingLinearPcm(int encoding) {
        return encoding == 3 || encoding == 2 || encoding == 268435456 || encoding == 21
                || encoding == 1342177280 || encoding == 22 || encoding == 1610612736 || encoding == 4;
    }

    /** Integer division rounded up. */
    public static int ceilDivide(int numerator, int denominator) {
        return (numerator + denominator - 1) / denominator;
    }

    public static boolean contains(Object[] items, Object item) {
        for (Object candidate : items) {
            if (Objects.equals(candidate, item)) {
                return true;
            }
        }
        return false;
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // Closing is best effort.
        }
    }

    public static void throwIoWithMessage(ByteOrder byteOrder, String message) throws IOException {
        throw new IOException(message + byteOrder);
    }

    /** MP4 box type as its four characters. */
    public static String typeToString(int type) {
        StringBuilder builder = new StringBuilder(4);
        for (int shift = 24; shift >= 0; shift -= 8) {
            builder.append((char) ((type >>> shift) & 255));
        }
        return builder.toString();
    }

    /** CRC-32 (MPEG-2 polynomial 0x04C11DB7, no reflection) of data[start, end), starting from initial. */
    public static int crc32(int start, int end, int initial, byte[] data) {
        int crc = initial;
        for (int i = start; i < end; i++) {
            crc ^= (data[i] & 255) << 24;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
            }
        }
        return crc;
    }

    public static Looper getCurrentLooper() {
        Looper looper = Looper.myLooper();
        return looper != null ? looper : Looper.getMainLooper();
    }

    public static Handler createHandler(Handler.Callback callback) {
        return new Handler(getCurrentLooper(), callback);
    }

    /** Posts runnable to handler, or runs it at once when already on the handler's thread. */
    public static boolean postOrRun(Handler handler, Runnable runnable) {
        if (!handler.getLooper().getThread().isAlive()) {
            return false;
        }
        if (handler.getLooper() == Looper.myLooper()) {
            runnable.run();
            return true;
        }
        return handler.post(runnable);
    }

    public static String getSystemProperty(String name) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            return (String) get.invoke(properties, name);
        } catch (Exception e) {
            return null;
        }
    }

    /** Physical size of the default display in pixels. */
    public static Point displaySize(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display display = displayManager != null ? displayManager.getDisplay(0) : null;
        Point size = new Point();
        if (display != null) {
            Display.Mode mode = display.getMode();
            size.x = mode.getPhysicalWidth();
            size.y = mode.getPhysicalHeight();
        }
        return size;
    }
}
